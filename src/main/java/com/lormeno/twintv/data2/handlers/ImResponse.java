/*
 * Parsed IM reply; the managers read resultCode as a number and cast items to ImProperties.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.ArrayList;
import java.util.List;

final class ImResponse {
    public String resultCode;
    public String message;
    public String source;
    public String timestamp;
    List items = new ArrayList();

    public ImResponse() {
    }
}
