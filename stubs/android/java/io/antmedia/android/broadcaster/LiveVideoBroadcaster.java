/* Stand-in for Ant Media's LiveVideoBroadcaster (not served): a Service with a local binder. The camera and the
   encoder are not rebuilt: the preview stays black, and startBroadcasting(url) opens a TCP connection to the url's
   host and port (1935 when none is given), answering whether it connected; isConnected() holds until
   stopBroadcasting(), pause() or the server closing the connection. Camera and microphone permissions are asked
   with request code 8954. */
package io.antmedia.android.broadcaster;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LiveVideoBroadcaster extends Service implements ILiveVideoBroadcaster {

    private static final int PERMISSIONS_REQUEST = 8954;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private final IBinder binder = new LocalBinder();
    private Activity activity;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private volatile Socket connection;

    public class LocalBinder extends Binder {

        public ILiveVideoBroadcaster getService() {
            return LiveVideoBroadcaster.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopBroadcasting();
        super.onDestroy();
    }

    @Override
    public void init(Activity activity, GLSurfaceView glView) {
        this.activity = activity;
        glView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
    }

    /** Bitrate adaptation belongs to the encoder, which is not rebuilt. */
    @Override
    public void setAdaptiveStreaming(boolean enable) {
    }

    @Override
    public void openCamera(int cameraId) {
        if (!isPermissionGranted()) {
            requestPermission();
            return;
        }
        this.cameraId = cameraId;
    }

    @Override
    public void changeCamera() {
        openCamera(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Override
    public boolean isPermissionGranted() {
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void requestPermission() {
        activity.requestPermissions(PERMISSIONS, PERMISSIONS_REQUEST);
    }

    /** The camera is let go while the screen is paused, so a running broadcast ends. */
    @Override
    public void pause() {
        stopBroadcasting();
    }

    /** The preview's orientation belongs to the camera, which is not rebuilt. */
    @Override
    public void setDisplayOrientation() {
    }

    @Override
    public boolean isConnected() {
        return connection != null;
    }

    @Override
    public boolean startBroadcasting(String rtmpUrl) {
        Uri url = Uri.parse(rtmpUrl);
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort() == -1 ? 1935 : url.getPort()), 10000);
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        connection = socket;
        new Thread(() -> {
            // Reads until the server closes the connection, which ends the broadcast.
            try (InputStream in = socket.getInputStream()) {
                while (in.read() != -1) {
                    continue;
                }
            } catch (IOException ignored) {
                // closed by stopBroadcasting
            }
            if (connection == socket) {
                connection = null;
            }
        }).start();
        return true;
    }

    @Override
    public void stopBroadcasting() {
        Socket socket = connection;
        connection = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
