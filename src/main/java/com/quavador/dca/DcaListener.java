/*
 * Callback pair for raw HTTP calls that keeps a received HTTP status apart from transport errors.
 */
package com.quavador.dca;

import java.io.IOException;

/**
 * Listener of the raw OkHttp managers. onResult gets every HTTP status with the unparsed body;
 * onFailure gets I/O errors and cancellation. Both run on OkHttp's callback thread.
 */
public interface DcaListener {

    void onResult(int httpCode, String body);

    void onFailure(IOException e);
}
