/* Stand-in for Ant Media's ILiveVideoBroadcaster (LiveVideoBroadcaster library, not served): what GoLiveScreen calls
   on the broadcaster service. */
package io.antmedia.android.broadcaster;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public interface ILiveVideoBroadcaster {

    void init(Activity activity, GLSurfaceView glView);

    void setAdaptiveStreaming(boolean enable);

    void openCamera(int cameraId);

    void changeCamera();

    boolean isPermissionGranted();

    void requestPermission();

    void pause();

    void setDisplayOrientation();

    boolean isConnected();

    boolean startBroadcasting(String rtmpUrl);

    void stopBroadcasting();
}
