/*
 * Downloads one image on a background thread, decodes it into a Bitmap, saves it as image.png in
 * the app's files directory and returns that file's Uri. doInBackground stores the decoded bitmap
 * in a field, and onPostExecute reads that field on the UI thread to show the image and hide the
 * other view. The button is enabled again whatever the outcome.
 */
package com.prinovia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<Void, Void, Uri> {

    private String url;
    private ImageView imageView;
    private View v;
    private Bitmap bmp;
    Uri location;
    Context context;
    Button button;
    /**
     * The loc argument is kept in location, but a successful save replaces it with the saved
     * file's Uri.
     */
    public ImageLoadTask(String url, ImageView imageView,View v,Button button,Uri loc,Context c) {
        this.url = url;
        this.imageView = imageView;
        this.v = v;
        this.location =loc;
        this.context =c;
        this.button  = button;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        try {
            URL urlConnection = new URL(url);
            // Any failure from here through the save, such as a bad URL, an HTTP error status or a
            // write error, is caught below and returns null.
            HttpURLConnection connection = (HttpURLConnection) urlConnection
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for undecodable data. The task then returns null before
            // the file is opened, and the views are left unchanged.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            System.out.println(myBitmap);
            bmp = myBitmap;
            if (myBitmap == null)
                return null;
            // Every run writes to the same fixed file name, so a later download replaces the
            // earlier image.
            File f = new File(context.getFilesDir()+"/image.png");
            FileOutputStream  fos = new FileOutputStream(f);
            // PNG is lossless, so the quality argument of 85 has no effect on the output.
            myBitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
            fos.close();
            location =  Uri.fromFile(f);
            System.out.println("Uri of the image is "+location);
            return location;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri result) {
        super.onPostExecute(result);
        System.out.println(result);
        // bmp is set before the file is written, so the image is still shown when decoding worked
        // but saving failed and result is null.
        if(bmp!=null) {
            imageView.setImageBitmap(bmp);
            imageView.setVisibility(View.VISIBLE);
            imageView.invalidate();
            v.setVisibility(View.INVISIBLE);
        }
        // This runs on every outcome, so the button is enabled again even when the download fails.
        button.setEnabled(true);
    }
}
