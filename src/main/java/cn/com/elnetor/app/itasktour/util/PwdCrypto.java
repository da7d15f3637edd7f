/*
 * Wraps jBCrypt. getKey and generateKey make a new salt, encrypt hashes a password with a given
 * salt, and verify and checkPassword compare a plain password with a stored hash. Null arguments
 * to verify give false rather than an exception.
 */
package cn.com.elnetor.app.itasktour.util;

import org.mindrot.jbcrypt.BCrypt;

/**
 * 登录和改密码时的密码校验与加密（BCrypt）：服务器返回密码的哈希供本地校验，
 * 客户端把密码用新盐哈希后再发给服务器。
 */
public class PwdCrypto {

    /**
     * 新的随机盐。
     */
    public static String getKey() {
        return BCrypt.gensalt();
    }

    public static String generateKey() {
        return getKey();
    }

    public static String encrypt(String password, String salt) {
        // The salt string carries the algorithm version and cost as well as the random part, so
        // the same password with the same salt always gives the same hash.
        return BCrypt.hashpw(password, salt);
    }

    /**
     * 明文密码与服务器给的哈希是否一致；哈希格式不对时返回 false。
     */
    public static boolean verify(String password, String hashed) {
        if (password == null || hashed == null) {
            return false;
        }
        try {
            return BCrypt.checkpw(password, hashed);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean checkPassword(String password, String hashed) {
        return verify(password, hashed);
    }
}
