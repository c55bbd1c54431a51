package com.prinovia.myplaces;

import com.prinovia.classes.Merchant;

/**
 * One favourite place: a merchant as listed by customers/{id}/favorites.
 */
public class MyPlaces extends Merchant {
}
