/*
 * Holds Qiniu upload token strings and integer bucket codes, with two lookups that turn a bucket
 * code into the token for uploading a file or for uploading its thumbnail. Callers pass one of the
 * Bucket_ int constants. Each lookup returns an empty string for any code it does not match, so
 * callers must check for that case.
 */
package org.quanoria.reactnative.qiniu.utils;

import android.support.annotation.NonNull;

public class Constant {
    /**
     * The two lookups below choose among these tokens by bucket code.
     */
    public static final String token_file = "<QINIU_UPLOAD_TOKEN_FILE>";
    public static final String token_video = "<QINIU_UPLOAD_TOKEN_VIDEO>";
    public static final String token_thumb = "<QINIU_UPLOAD_TOKEN_THUMB>";

    public static final String token_imagemunity = "<QINIU_UPLOAD_TOKEN_IMAGEMUNITY>";
    public static final String token_videomunity = "<QINIU_UPLOAD_TOKEN_VIDEOMUNITY>";
    public static final String token_thumbmunity = "<QINIU_UPLOAD_TOKEN_THUMBMUNITY>";

    /**
     * These test tokens are returned only for the test bucket code 10000.
     */
    public static final String token_file_test = "<QINIU_UPLOAD_TOKEN_FILE_TEST>";
    public static final String token_thumb_test = "<QINIU_UPLOAD_TOKEN_THUMB_TEST>";

    //图片空间
    public static final int Bucket_pkhooimage = 0;
    //素材空间
    public static final int Bucket_pkhooimagemunity = 1;
    //视频空间
    public static final int Bucket_pkhoovideo = 2;
    //视频空间素材
    public static  final int Bucket_pkhoovideomunity = 3;
    //测试空间
    public static final int Bucket_pkhootest = 10000;

    /**
     * Returns the upload token for a bucket code; for example, 2 gives token_video and 1 gives
     * token_imagemunity.
     */
    public static String getQiniuUploadToken(@NonNull int imageBucket) {
        // This stays empty when the code matches no case, such as 5.
        String qiniuUploadToken = "";
        switch (imageBucket)
        {
            case Constant.Bucket_pkhooimage:
                qiniuUploadToken = Constant.token_file;
                break;
            case Constant.Bucket_pkhooimagemunity:
                qiniuUploadToken = Constant.token_imagemunity;
                break;
            case Constant.Bucket_pkhootest:
                qiniuUploadToken = Constant.token_file_test;
                break;
            case Constant.Bucket_pkhoovideo:
                qiniuUploadToken = Constant.token_video;
                break;
            case Constant.Bucket_pkhoovideomunity:
                qiniuUploadToken = token_videomunity;
                break;
        }
        return qiniuUploadToken;
    }

    /**
     * Only the two video buckets (2 and 3) and the test code 10000 have a thumbnail token, so 0 or
     * 1 returns an empty string.
     */
    public static String getQiniuThumbToken(@NonNull int imageBucket) {
        String qiniuUploadToken = "";
        switch (imageBucket)
        {
            case Constant.Bucket_pkhoovideo:
                qiniuUploadToken = Constant.token_thumb;
                break;
            case Constant.Bucket_pkhoovideomunity:
                qiniuUploadToken = Constant.token_thumbmunity;
                break;
            case Constant.Bucket_pkhootest:
                qiniuUploadToken = Constant.token_thumb_test;
                break;
        }
        return qiniuUploadToken;
    }



}
