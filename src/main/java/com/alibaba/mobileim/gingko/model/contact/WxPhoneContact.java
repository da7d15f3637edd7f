/*
 * A phone-book contact exposed through IContact, stored as one database row through
 * getContentValues and read back through setPhoneUserinfo with the same column names. Pinyin
 * spellings are kept twice: as arrays used for searching, and as single strings joined with "\r"
 * that go into the phoneContactsFullName and phoneContactsShortName columns. The arrays come from
 * splitting the stored strings when a row is loaded, or from generatePhoneSpell after a name is
 * set. Both paths also take firstChar and isFirstCharEnglish from the first short spelling.
 */
package com.alibaba.mobileim.gingko.model.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.PinYinUtil;

import java.util.List;

public class WxPhoneContact implements IContact {
    private String md5Phone;
    private String contactName;
    private String avatar;
    private String[] phoneNameSpells; //姓名的各种全拼组合
    private String phoneNameSpell; //phoneNameSpells用\r连接后的字符串
    private String[] shortPhoneNames; //姓名的各种简拼组合
    private String shortPhoneName;//shortPhoneNames用\r连接后的字符串
    /**
     * Stays "" until a non-empty first short spelling is seen.
     */
    private String firstChar = "";
    private int type;
    private String phoneNum;
    private boolean isFirstCharEnglish;
    private String userId;

    /**
     * A null userId is stored as "", so a row read back later yields "" rather than null for
     * getLid.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("contactId", userId == null ? "" : userId);
        values.put("phoneContactsName", contactName);
        values.put("phoneContactsMd5", md5Phone);
        values.put("phoneContactsShortName", shortPhoneName);
        values.put("phoneContactsFullName", phoneNameSpell);
        values.put("phoneContactsAvatar", avatar);
        values.put("phoneContactsType", type);
        values.put("phoneContactsNumber", phoneNum);
        return values;
    }

    /**
     * A null cursor leaves every field unchanged. The cursor must already sit on a row that has
     * all eight columns.
     */
    public void setPhoneUserinfo(Cursor cursor) {
        if (cursor != null) {
            userId = cursor.getString(cursor.getColumnIndex("contactId"));
            contactName = cursor.getString(cursor.getColumnIndex("phoneContactsName"));
            md5Phone = cursor.getString(cursor.getColumnIndex("phoneContactsMd5"));
            shortPhoneName = cursor.getString(cursor.getColumnIndex("phoneContactsShortName"));
            if (shortPhoneName != null) {
                // Reverses the "\r" join from generatePhoneSpell; for example, "zs\rzsh" gives
                // ["zs", "zsh"] and then firstChar "z".
                shortPhoneNames = shortPhoneName.split("\r");
                // An empty first spelling keeps the earlier firstChar and isFirstCharEnglish
                // values rather than clearing them.
                if(shortPhoneNames.length > 0 && !TextUtils.isEmpty(shortPhoneNames[0])){
                    char firstChar = shortPhoneNames[0].charAt(0);
                    this.firstChar = String.valueOf(firstChar);
                    isFirstCharEnglish = IMUtil.isEnglishOnly(firstChar);
                }
            }

            phoneNameSpell = cursor.getString(cursor.getColumnIndex("phoneContactsFullName"));
            // A null column leaves phoneNameSpells as it was, and getPinyins may then return null.
            if (phoneNameSpell != null) {
                phoneNameSpells = phoneNameSpell.split("\r");
            }
            avatar = cursor.getString(cursor.getColumnIndex("phoneContactsAvatar"));
            type = cursor.getInt(cursor.getColumnIndex("phoneContactsType"));
            phoneNum = cursor.getString(cursor.getColumnIndex("phoneContactsNumber"));
        }


    }

    /**
     * Needs contactName set first; a null or empty name leaves the spellings and first-character
     * fields untouched. Both arrays and joined strings are rebuilt together so getContentValues
     * stores the same spellings that searches use.
     */
    public void generatePhoneSpell() {
        String name = this.contactName;
        if (!TextUtils.isEmpty(name)) {
           PinYinUtil.PinYinResult result =  PinYinUtil.generateSpell(name);
            List<String> shortNamesList = result.shortNamesList;
            List<String> nameSpellsList = result.nameSpellsList;
            phoneNameSpells = new String[nameSpellsList.size()];
            nameSpellsList.toArray(phoneNameSpells);
            // The "\r" separator must match the split in setPhoneUserinfo, or reloaded rows would
            // yield different arrays.
            this.phoneNameSpell = TextUtils.join("\r",phoneNameSpells);
            shortPhoneNames = new String[shortNamesList.size()];
            shortNamesList.toArray(shortPhoneNames);
            this.shortPhoneName = TextUtils.join("\r",shortPhoneNames);
            // The first entry of the short-spelling list decides grouping; for example, "zs" gives
            // firstChar "z", with isFirstCharEnglish set by IMUtil.isEnglishOnly('z').
            if(shortPhoneNames.length > 0 && !TextUtils.isEmpty(shortPhoneNames[0])){
                char firstChar = shortPhoneNames[0].charAt(0);
                isFirstCharEnglish = IMUtil.isEnglishOnly(firstChar);
                this.firstChar = String.valueOf(firstChar);
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public String getLid() {
        // The local id is the stored contactId, which getContentValues writes as "" when unset.
        return userId;
    }

    @Override
    public String getShowName() {
        return contactName;
    }


    public void setContactName(String name) {
        this.contactName = name;
    }

    @Override
    public String getSignatures() {
        return null;
    }

    //实现类不用管
    @Override
    public String getUserId() {
        return null;
    }

    //实现类不用管
    @Override
    public String getAppKey() {
        return null;
    }


    @Override
    public String getAvatarPath() {
        return avatar;
    }


    public void setAvatarPath(String path) {
        this.avatar = path;
    }

    @Override
    public int getGender() {
        return 0;
    }


    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String[] getShortPinyins() {
        // Returns the field itself, so a caller that edits the array changes this contact's search
        // data.
        return shortPhoneNames;
    }

    @Override
    public String[] getPinyins() {
        return phoneNameSpells;
    }


    @Override
    public String getMd5Phone() {
        return md5Phone;
    }

    //实现类不用管
    @Override
    public int getMsgRecFlag() {
        return 0;
    }

    //实现类不用管
    @Override
    public long getGroupId() {
        return 0;
    }

    public void setMd5Phone(String md5Phone) {
        this.md5Phone = md5Phone;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhoneNum() {
        return this.phoneNum;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    @Override
    public String getFirstChar() {
        return firstChar;
    }
    
    @Override
    public boolean isFirstCharEnglish(){
        return isFirstCharEnglish;
    }
}
