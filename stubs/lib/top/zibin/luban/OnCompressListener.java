// Small working replacement of Luban's (top.zibin.luban) OnCompressListener, written from the app's callers.
package top.zibin.luban;

import java.io.File;

/** Called on the main thread, once per image: onStart, then onSuccess or onError. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
