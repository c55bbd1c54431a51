// Backend stand-in: the profile photo upload of the app's REST "master"; the photo is served at the customer's imageurl.
package backend;

import java.util.Base64;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;

class ProfileImages {

	ProfileImages(BackendServer s) {
		s.on("POST", "customers/([^/]+)/profileimage", r -> {
			byte[] image = Base64.getDecoder().decode(r.s("image"));
			if (image.length == 0)
				throw fail(400, "Please choose a picture.");
			String path = "customers/" + s.customer(r.path[1]).get("id").getAsString() + "/profileimage.jpg";
			s.files.put(path, image);
			s.customer(r.path[1]).addProperty("imageurl", s.baseUrl + path);
			return obj("confirmationmsg", "Your profile picture has been updated.");
		});
	}
}
