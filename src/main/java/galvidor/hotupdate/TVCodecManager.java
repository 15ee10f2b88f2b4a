/*
 * Detects once per process whether the device lists an H.265 decoder, for ForceUpdateModule's
 * supportH265 constant. getInstance builds the singleton on first use and immediately scans the
 * codec names. It uses MediaCodecList.getCodecInfos on Lollipop and later and the index-based API
 * before that. The result is cached in _h265, which only requestList sets.
 */
package galvidor.hotupdate;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

public class TVCodecManager {
    public static final String KEY = "L0NBUElUQUwgQ09NTVVOSUNBVElPTiBNRURJQSBKT0lOVCBTVE9DSyBDT01QQU5Z\n" +
            "MRYwFAYDVQQLDA1JVCBEZXBhcnRtZW50MRwwGgYDVQQDDBNnYXRlYXBwb3R0Lmd2\n" +
            "aWV0LnZuMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApJICtSScntq8\n" +
            "lC/C1wh53vPbX+vuZ6IT5yfkxF500C561jcynQQ/8sTiAW0eXI2/9b3VaK9Nvek9\n" +
            "sGBdAPhIDOQJQvwwK+kL8C7ZUBEJ12z8JADeybQ9h4v1Hb1h/jv12+cBYZuJIgqD\n" +
            "fLqTDflu8t4XG3UDaBWbl2kOscjX0+BLY4tO/lnYVVTv3OfAlRobX/2UpyqiWgFP\n" +
            "7sy/ylczYlda1ZUtc7ELoECdKqpkZ/VzaRKdEIhRrHJ5/qBC7BmxNDFEBvf/c4V2\n" +
            "n2jRBRtMIVe13k+Tlki7jm2WLF/5ScGbcEydeVsyS75kNF6efpbOaep518RG24FJ\n";

    MediaCodecInfo[] mediaCodecInfo;
    String[] supportedType;
    String[] mediaCodecName;
    private boolean _h265 = false;

    private static TVCodecManager _instance = null;

    public static TVCodecManager getInstance()
    {
        if (_instance == null) {
            _instance = new TVCodecManager();
            _instance.requestList();
        }
        return _instance;
    }

    private void requestList()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getCodecInfo_21();
        } else
        {
            getCodecInfo_16();
        }

        mediaCodecName = new String[mediaCodecInfo.length];

        for (int i = 0; i < mediaCodecInfo.length; i++) {

            mediaCodecName[i] = mediaCodecInfo[i].getName();
            // Matching is by name substring only: a name containing h265 or hevc plus dec marks
            // support, e.g. omx.vendor.hevc.decoder. The dec check already covers decode and
            // decoder, so names without dec, such as most encoders, are ignored.
            String name = mediaCodecName[i].toLowerCase();
            if(name.contains("h265") || name.contains("hevc")){
                if(name.contains("decoder") || name.contains("decode") || name.contains("dec"))
                _h265 = true;
            }

        }

    }

    private void getCodecInfo_16()
    {
        // deprecated way
        int numCodecs = MediaCodecList.getCodecCount();
        // Both branches fill mediaCodecInfo, which requestList needs before it sizes
        // mediaCodecName.
        mediaCodecInfo = new MediaCodecInfo[numCodecs];
        for (int i = 0; i < numCodecs; i++)
        {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            mediaCodecInfo[i] = codecInfo;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void getCodecInfo_21()
    {
        // new way
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        // ALL_CODECS also lists codecs that REGULAR_CODECS leaves out, so the scan sees every
        // decoder the platform reports.
        mediaCodecInfo = mediaCodecList.getCodecInfos();
    }

    public boolean supportH265(){
        return _h265;
    }
}
