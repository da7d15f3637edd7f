/*
 * Serializable update record with public fields: version name and code, APK size, URL and MD5
 * digest, description, type and a skip flag.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.io.Serializable;

public class UpdateInfo implements Serializable{
    public int id;
    public String createBy;
    public String createDate;
    public String updateBy;
    public String updateDate;
    public String versionName;
    public int versionCode;
    public String description;
    public String type;
    public long apkSize;
    public String apkUrl;
    public String apkMd5;
    public boolean canSkip;
}
