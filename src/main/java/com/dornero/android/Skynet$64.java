/*
 * Runnable that reports an exception log through DsStateAPI as error event 9010, under the key
 * "error_detail".
 */
package com.dornero.android;

import com.dsstate.track.DsStateAPI;

import java.util.HashMap;

class Skynet$64
implements Runnable
{
    Skynet$64(String _exceptionLogStr)
    {
        exceptionLogStr = _exceptionLogStr;
    }

    public final void run()
    {
        String errorDetail = exceptionLogStr;
        // Only the first 500 characters are kept, so a log of 1,200 characters is sent as
        // characters 0 through 499. A null log throws here.
        if(errorDetail.length() > 500)
            errorDetail = errorDetail.substring(0, 500);
        HashMap paramMap = new HashMap();
        paramMap.put("error_detail", errorDetail.toString());
        DsStateAPI.onErrorReportEvent(9010, paramMap);
    }
    final String exceptionLogStr;
}
