/*
 * Stand-in for the card-payment service (billing is not rebuilt): it never charges a card, so every
 * token request ends in onError as a declined card.
 */
package com.stripe.android;

import com.stripe.android.model.Card;
import com.stripe.exception.AuthenticationException;

public class Stripe {
    public Stripe(String publishableKey) throws AuthenticationException {
        if (publishableKey == null || publishableKey.isEmpty()) {
            throw new AuthenticationException("No publishable key");
        }
    }

    public void createToken(Card card, String publishableKey, TokenCallback callback) {
        callback.onError(new Exception("Your card was declined."));
    }
}
