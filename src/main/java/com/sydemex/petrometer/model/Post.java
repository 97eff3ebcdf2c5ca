/*
 * Abstract base for posts: it keeps the parent question and the dirty, locked and archived flags,
 * writes them to a Parcel, and manages a post's files on disk under the app data directory.
 * download saves the post's zip into "postcache", named by getContentUri, and unpacks its entries
 * beside it. deleteCache reads that same zip again to find and delete the unpacked files before
 * deleting the zip. getCachePath and isCached look for a file named after the content URI with
 * ".html" added. Subclasses supply the content URI and all post data, and their parcel code must
 * call this class's parcel code first.
 */
package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.CacheKeys;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.viewmodel.PostViewModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 服务器内帖子的基类
 */
public abstract class Post implements Parcelable, AzureSyncService.PictureTransfer {
    /**
     * Written to and read from the Parcel after dirty and locked.
     */
    public boolean archived;
    private boolean dirty;
    private boolean locked;
    private Question question;

    //region Parcelable相关构造
    public Post() {
    }

    /**
     * Reads in the same order writeToParcel writes: the question value, then the dirty, locked and
     * archived bytes. A subclass constructor must call this before reading its own fields, or
     * every later read shifts.
     */
    protected Post(Parcel in) {
        // Uses Question's class loader so the nested question can be rebuilt; the value is null
        // when the question was null at write time.
        question = (Question) in.readValue(Question.class.getClassLoader());
        dirty = in.readByte() != 0x00;
        locked = in.readByte() != 0x00;
        archived = in.readByte() != 0x00;
    }
    //endregion

    /**
     * 设置评论数
     */
    public abstract void setCommentCount(int count);

    /**
     * 设置所属问题
     */
    public void setQuestion(Question question) {
        this.question = question;
    }

    /**
     * {@see Question} 上传问题
     * {@see Answer} 上传回答
     */
    public abstract void publish(final AzureSyncService.CompletionCallback callback);

    public abstract void saveDraft(String title, String content, String attachmentText);

    public abstract void setDeleted(boolean deleted);

    /**
     * 上传草稿文件
     */
    @Override
    public boolean upload(String uploadUri) {
        boolean success = false;
        String fileName = CacheKeys.getFileName(uploadUri);
        if (fileName != null) {
            String destPath = App.getContext().getApplicationInfo().dataDir + "/draft";
            String filePath = destPath + '/' + fileName;
            File pathFile = new File(destPath + "/");
            if (!pathFile.exists()) {
                pathFile.mkdir();
            }
            success = ServiceUtil.uploadFileByPut(filePath, "application/octet-stream", uploadUri);
        }
        return success;
    }

    public abstract String getContentUri();

    /**
     * 帖子已修改未保存
     */
    public void setDirty(boolean value) {
        dirty = value;
    }

    /**
     * 下载缓存
     */
    @Override
    public boolean download(String downloadUri) {
        boolean success = false;
        String uri = getContentUri();
        if (uri != null) {
            String destPath = App.getContext().getApplicationInfo().dataDir + "/postcache";
            String filePath = destPath + '/' + uri;
            File pathFile = new File(destPath + "/");
            if (!pathFile.exists()) {
                pathFile.mkdir();
            }
            success = ServiceUtil.downloadPicture(filePath, downloadUri);
            if (success) {
                ZipInputStream zipFile = null;
                try {
                    FileInputStream fin = new FileInputStream(filePath);
                    zipFile = new ZipInputStream(new BufferedInputStream(fin));
                    ZipEntry entry = null;
                    // Each entry is read fully into memory before it is written, so a large entry
                    // needs a buffer of its whole size.
                    while ((entry = zipFile.getNextEntry()) != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int count;
                        while ((count = zipFile.read(buffer)) != -1) {
                            baos.write(buffer, 0, count);
                        }
                        String zipName = entry.getName();
                        byte[] bytes = baos.toByteArray();
                        File outFile = new File(destPath + '/' + zipName);
                        // An entry whose resolved path falls outside postcache is skipped, not
                        // written, so unpacking stays inside that folder.
                        if (!PostViewModel.isInsideFolder(destPath, outFile)) {
                            continue;
                        }
                        FileOutputStream fout = new FileOutputStream(outFile);
                        try {
                            fout.write(bytes);
                            fout.flush();
                        } finally {
                            fout.close();
                        }
                    }
                } catch (Exception ex) {
                    // Any error here turns a successful download into false, but files already
                    // unpacked stay on disk.
                    success = false;
                } finally {
                    // Errors from closing are ignored so they cannot change the result.
                    if (zipFile != null) {
                        try {
                            zipFile.close();
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        }
        return success;
    }

    /**
     * 0 means no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@see Question} 问题发表者
     * {@see Answer} 回答发表者
     * {@see Comment} 评论
     *
     */
    public abstract String getAuthorName();

    /**
     * 标记帖子已终结不可修改
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * {@see Question}
     * {@see Answer}
     */
    public abstract void deleteDraft();

    /**
     * {@see Question} 获取问题的赞数
     * {@see Answer} 获取回答的赞数
     *
     */
    public abstract int getVoteCount();

    /**
     * {@see Question} 获取问题的guid
     * {@see Answer} 获取回答的guid
     * {@see Comment} 获取comment的guid
     *
     */
    public abstract String getGuid();

    /**
     * {@see Question} 获取问题的评论数
     * {@see Answer} 获取回答的评论数
     *
     */
    public abstract int getCommentCount();

    /**
     * {@see Question} 获取问题的作者userAccountID
     * {@see Answer} 获取回答的作者userAccountID
     * {@see Comment} 获取评论的作者userAccountID
     *
     */
    public abstract String getUserAccountId();

    /**
     * {@see Question} 获取问题发表时间
     * {@see Answer} 获取回答发表时间
     *
     */
    public abstract Date getPostDate();

    /**
     * {@see Question} 获取问题修改时间
     * {@see Answer} 获取回答修改时间
     *
     */
    public abstract Date getModifiedDate();

    /**
     * {@see Question} 获取问题标题
     *
     */
    public abstract String getTitle();

    /**
     * {@see Question} 获取问题摘要
     * {@see Answer} 获取回答摘要
     *
     */
    public abstract String getContentQuote();

    /**
     * {@see Question} 获取问题作者用户等级
     * {@see Answer} 获取回答作者用户等级
     *
     */
    public abstract int getUserLevel();

    /**
     * 获取问题对象，如是问题则返回本人，如是回答则返回回答所属问题
     */
    public Question getQuestion() {
        // Compares the exact class, so only a Question returns itself; an instance of any other
        // class, including a subclass of Question, returns the stored question field.
        return (getClass() == Question.class) ? (Question) this : question;
    }

    //region 文件缓存操作
    /**
     * 删除本贴的缓存文件
     */
    public void deleteCache() {
        // Does nothing when the content URI is null or the zip is missing. Without the zip the
        // unpacked files cannot be found, so they stay on disk.
        String uri = getContentUri();
        if (uri != null) {
            String destPath = App.getContext().getApplicationInfo().dataDir + "/postcache";
            String filePath = destPath + '/' + getContentUri();
            File pathFile = new File(destPath + "/");
            if (!pathFile.exists()) {
                pathFile.mkdir();
            }
            File del = new File(filePath);
            if (del.exists()) {
                ZipInputStream zipFile = null;
                try {

                    FileInputStream fin = new FileInputStream(filePath);
                    zipFile = new ZipInputStream(new BufferedInputStream(fin));
                    ZipEntry entry = null;
                    while ((entry = zipFile.getNextEntry()) != null) {
                        String zipName = entry.getName();
                        File ff = new File(destPath + '/' + zipName);
                        // Uses the same folder check as download, so only files that download
                        // could have written are deleted.
                        if (PostViewModel.isInsideFolder(destPath, ff)) {
                            ff.delete();
                        }
                    }
                } catch (Exception ex) {

                } finally {
                    if (zipFile != null) {
                        try {
                            zipFile.close();
                        } catch (Exception ex) {

                        }
                    }
                }
                del.delete();
            }
        }
    }

    /**
     * 构建帖子内容url
     */
    public String getContentUrl() {
        // Falls back to a fixed default base URL when App gives none. For base B and content URI
        // "abc" the result is B + "postcontent/abc". A null content URI becomes the text "null"
        // through string concatenation.
        String url = (App.getBaseUrl() == null ? "https://blobstorage.example/" : App.getBaseUrl());
        String contentUrl = url + "postcontent/" + getContentUri();
        return contentUrl;
    }

    /**
     * 获取zip解压到的html文件的本地路径
     */
    public String getCachePath() {
        // Only builds the path; it does not create the directory or check the file.
        String destPath = App.getContext().getApplicationInfo().dataDir + "/postcache";
        return destPath + '/' + getContentUri() + ".html";
    }

    /**
     * 检查本帖文件是否缓存完毕
     */
    public boolean isCached() {
        // Any exception, such as a failed context lookup, gives false.
        boolean result = false;
        try {
            File check = new File(getCachePath());
            result = check.exists();
        } catch (Exception ex) {

        }
        return result;
    }
    //endregion

    //region GetterSetter
    public boolean isDirty() {
        return dirty;
    }

    public boolean isLocked() {
        return locked;
    }
    //endregion

    //region Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match Post(Parcel): question, dirty, locked, archived.
        dest.writeValue(question);
        dest.writeByte((byte) (dirty ? 0x01 : 0x00));
        dest.writeByte((byte) (locked ? 0x01 : 0x00));
        dest.writeByte((byte) (archived ? 0x01 : 0x00));
    }
    //endregion
}
