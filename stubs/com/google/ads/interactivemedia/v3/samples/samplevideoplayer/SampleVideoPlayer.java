// Stand-in for Google's interactive media ads SDK (ad services are not rebuilt): the sample app's video player.
package com.google.ads.interactivemedia.v3.samples.samplevideoplayer;

import android.content.Context;
import android.widget.VideoView;

public class SampleVideoPlayer extends VideoView {
    public SampleVideoPlayer(Context context) {
        super(context);
    }
}
