/* Stand-in for the card-payment service's card details: nothing is charged, so nothing is kept. */
package com.stripe.android.model;

public class Card {
    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
    }

    public void setCurrency(String currency) {
    }

    public void setName(String name) {
    }

    public void setAddressZip(String addressZip) {
    }
}
