/*
 * Holds shared comparators for sorting contacts, search results, tribes and groups by name. The
 * tribe comparators put unblocked before blocked, named before unnamed, names whose first
 * character IMUtil.isSpecialOnly accepts before the rest, and otherwise collate; the group
 * comparator puts null groups or null names last and collates the rest with a Chinese-locale
 * collator when one can be created.
 */
package com.alibaba.mobileim.ui.comparator;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.utility.IMUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ComparatorUtils {

    public static Collator getCollator  (){
        // Falls back to the default-locale collator if getting the Chinese one throws; the
        // exception is only logged.
        try{
            return Collator.getInstance(Locale.CHINA);
        }catch (Exception e){
            WxLog.w(TAG,"getCollator",e);
        }
        return Collator.getInstance();
    }
    /**
     * 显示名字比较器（按拼音）
     */
    public final static Comparator<IContact> wwDisplayComparator = new MySpellWithOnlineComparator();

    public final static Comparator<ISearchable> wxSearchComparator = new WxSearchSpellComparator();

    public final static Comparator<IContact> displayComparator = new MySpellComparator();


    /**
     * This collator comes from Collator.getInstance(), so it uses the default locale rather than
     * getCollator. Example: two unblocked tribes named "#x" and "abc" compare as -1 when
     * isSpecialOnly accepts '#', putting "#x" first.
     */
    public static Comparator<ITribe> tribeComparator = new Comparator<ITribe>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ITribe lhs, ITribe rhs) {
            // Starts at 1, which is also what the plain-versus-special branch returns, placing a
            // plain-named lhs after a special-named rhs.
            int result = 1;
            if (lhs.isBlocked() && !rhs.isBlocked()) {
                result = 1;
            } else if (!lhs.isBlocked() && rhs.isBlocked()) {
                result = -1;
            } else {
                String lhsName = lhs.getTribeName();
                String rhsName = rhs.getTribeName();

                if (TextUtils.isEmpty(lhsName) && !TextUtils.isEmpty(rhsName)) {
                    result = 1;
                } else if (!TextUtils.isEmpty(lhsName) && TextUtils.isEmpty(rhsName)) {
                    result = -1;
                } else if (TextUtils.isEmpty(lhsName) && TextUtils.isEmpty(rhsName)) {
                    result = 0;

                } else {
                    // Only the first character decides the special test; empty names never get
                    // here because the emptiness checks come first.
                    char lhsenrty = lhsName.charAt(0);
                    char rhsenrty = rhsName.charAt(0);
                    boolean lhsisSpecial = IMUtil.isSpecialOnly(lhsenrty);
                    boolean rhsisSpecial = IMUtil.isSpecialOnly(rhsenrty);
                    if (lhsisSpecial && !rhsisSpecial) {
                        return -1;
                    } else if (!lhsisSpecial && rhsisSpecial) {
                        return result;
                    } else {
                        return collator.compare(lhs.getTribeName(), rhs.getTribeName());
                    }

                }

            }
            return result;
        }
    };
    /**
     * Same ordering as tribeComparator, but logs both tribes' blocked flags and names at debug
     * level on every comparison.
     */
    public static Comparator<ITribe> tribeComparator_old = new Comparator<ITribe>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ITribe lhs, ITribe rhs) {
            int result = 1;
            WxLog.d(TAG,"compare:lhs =  " + lhs.isBlocked()+"  name = " + lhs.getTribeName() +"; compare:rhs =  " + rhs.isBlocked()+"  name = " + rhs.getTribeName());
            if (lhs.isBlocked() && !rhs.isBlocked()) {
                result = 1;
            } else if (!lhs.isBlocked() && rhs.isBlocked()) {
                result = -1;
            } else {
                String lhsName = lhs.getTribeName();
                String rhsName = rhs.getTribeName();

                if (TextUtils.isEmpty(lhsName) && !TextUtils.isEmpty(rhsName)) {
                    result = 1;
                } else if (!TextUtils.isEmpty(lhsName) && TextUtils.isEmpty(rhsName)) {
                    result = -1;
                } else if (TextUtils.isEmpty(lhsName) && TextUtils.isEmpty(rhsName)) {
                    result = 0;

                } else {
                    char lhsenrty = lhsName.charAt(0);
                    char rhsenrty = rhsName.charAt(0);
                    boolean lhsisSpecial = IMUtil.isSpecialOnly(lhsenrty);
                    boolean rhsisSpecial = IMUtil.isSpecialOnly(rhsenrty);
                    if (lhsisSpecial && !rhsisSpecial) {
                        return -1;
                    } else if (!lhsisSpecial && rhsisSpecial) {
                        return result;
                    } else {
                        return collator.compare(lhs.getTribeName(), rhs.getTribeName());
                    }
                }

            }
            return result;
        }
    };

    public final static Comparator<IGroup> wwGroupNameComp = new Comparator<IGroup>() {
        private final Collator collator = getCollator();// 中文比较

        @Override
        public int compare(IGroup obj1, IGroup obj2) {
            // A null group and a group with a null name are treated alike and sort after any named
            // group; two of them compare equal.
            if (obj1 == null || obj1.getName() == null) {
                if (obj2 == null || obj2.getName() == null) {
                    return 0;
                } else {
                    return 1;
                }
            }

            if (obj2 == null || obj2.getName() == null) {
                return -1;
            }
            return collator.compare(obj1.getName(), obj2.getName());
        }
    };
    /**
     * A compile-time constant, so getCollator and the comparators above see its value even though
     * it is declared last.
     */
    private static final String TAG = "ComparatorUtils";
}
