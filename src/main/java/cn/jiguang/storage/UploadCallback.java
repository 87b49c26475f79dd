package cn.jiguang.storage;

public interface UploadCallback {

    // 0 when the upload succeeded, else -1.
    void onResult(int result);
}
