/*
 * A Book is a Room row in the books table, the Gson target for one entry of the remote list, and a
 * Parcelable that can be passed between Android components. Fields with SerializedName are filled
 * from the matching JSON keys; the other fields have no annotation. The Parcel constructor and
 * writeToParcel handle the same fields in the same order. The two nullable Integer fields are
 * prefixed with a presence byte, and the booleans are stored as single bytes.
 */
package com.example.efernandez.seameo.Models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "books")
public class Book implements Parcelable {
    /**
     * Declared as Integer so a new Book can leave it null and Room assigns the value on insert.
     * The DAO's rowId queries rely on this key.
     */
    @PrimaryKey(autoGenerate = true)
    public Integer rowId;
    public String MD5;
    /**
     * The id from JSON is not the primary key, so several rows may share it. The DAO's
     * updateCover, updateAuthor, updateTitle and updateDescription affect all of those rows.
     */
    @SerializedName("id")
    public Integer id;
    @SerializedName("book_type")
    public String bookType;
    @SerializedName("cover")
    public String cover;
    @SerializedName("title")
    public String title;
    @SerializedName("author")
    public String author;
    @SerializedName("book_version")
    public String bookVersion;
    @SerializedName("description")
    public String description;
    @SerializedName("date_created")
    public String dateCreated;
    @SerializedName("epub_url")
    public String epubURL;
    @SerializedName("epub_file_size")
    public String epubFileSize;
    @SerializedName("pdf_url")
    public String pdfURL;
    @SerializedName("pdf_file_size")
    public String pdfFileSize;
    @SerializedName("device_type")
    public String deviceType;
    /**
     * Starting values for a new Book; the DAO's clearAllProgress sets values between 1 and 99 back
     * to 0.
     */
    public int progress = 0;
    public String filePath;
    public String fileName;
    public boolean isDownloaded = false;
    public boolean isSelected = false;

    /**
     * No-argument constructor for Room; the Parcel constructor is marked Ignore so Room does not
     * pick it.
     */
    public Book() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * only one of the two methods shifts every later read.
     */
    @Ignore
    protected Book(Parcel in) {
        // A zero marker byte means the Integer was null and no int follows. For example, bytes 1
        // and then 42 restore rowId 42.
        if (in.readByte() == 0) {
            rowId = null;
        } else {
            rowId = in.readInt();
        }
        MD5 = in.readString();

        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        bookType = in.readString();
        cover = in.readString();
        title = in.readString();
        author = in.readString();
        bookVersion = in.readString();
        description = in.readString();
        dateCreated = in.readString();
        epubURL = in.readString();
        epubFileSize = in.readString();
        pdfURL = in.readString();
        pdfFileSize = in.readString();
        deviceType = in.readString();
        progress = in.readInt();
        filePath = in.readString();
        fileName = in.readString();
        // Booleans travel as bytes, and any non-zero byte reads as true.
        isDownloaded = in.readByte() != 0;
        isSelected = in.readByte() != 0;
    }

    public Integer getRowId() {
        return rowId;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public Integer getId() {
        return id;
    }

    public String getBookType() {
        return bookType;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getEpubURL() {
        return epubURL;
    }

    public String getEpubFileSize() {
        return epubFileSize;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getBookVersion() {
        return bookVersion;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getPdfURL() {
        return pdfURL;
    }

    public String getPdfFileSize() {
        return pdfFileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public boolean isSelected(){
        return isSelected;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setPdfURL(String pdfURL) {
        this.pdfURL = pdfURL;
    }

    public void setPdfFileSize(String pdfFileSize) {
        this.pdfFileSize = pdfFileSize;
    }

    public void setRowId(Integer rowId) {
        this.rowId = rowId;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEpubURL(String epubURL) {
        this.epubURL = epubURL;
    }

    public void setEpubFileSize(String epubFileSize) {
        this.epubFileSize = epubFileSize;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setSelected(boolean selected){
        isSelected=selected;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a presence byte before the int so that null survives the round trip. Passing a
        // null Integer to writeInt would throw when it is unboxed.
        if (rowId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(rowId);
        }
        dest.writeString(MD5);
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(bookType);
        dest.writeString(cover);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(bookVersion);
        dest.writeString(description);
        dest.writeString(dateCreated);
        dest.writeString(epubURL);
        dest.writeString(epubFileSize);
        dest.writeString(pdfURL);
        dest.writeString(pdfFileSize);
        dest.writeString(deviceType);
        // progress is a primitive int, so it needs no presence byte.
        dest.writeInt(progress);
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeByte((byte) (isDownloaded ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    /**
     * Required by the Parcelable contract; Android calls it to rebuild single Books and Book
     * arrays from a Parcel.
     */
    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel in) {
            return new Book(in);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };
}
