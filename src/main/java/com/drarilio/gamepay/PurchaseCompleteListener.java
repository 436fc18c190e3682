/*
 * The game's callbacks, one for each way a purchase can end.
 */
package com.drarilio.gamepay;

public interface PurchaseCompleteListener {
    void Sucess();

    void Cancel();

    void Fail();

    void Unfinish();
}
