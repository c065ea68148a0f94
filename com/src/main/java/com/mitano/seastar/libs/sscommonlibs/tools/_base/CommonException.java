/*
 * Groups the library's unchecked errors: an abstract RuntimeException base and nested subclasses
 * that each pass a fixed message to it, so callers can throw a specific type without declaring it.
 * Code can catch CommonException to handle every one of them, or catch a nested type for one case.
 */
package com.mitano.seastar.libs.sscommonlibs.tools._base;

/**
 * Common Exception
 * 一些通用的异常
 */
public abstract class CommonException extends RuntimeException {
    /**
     * Being in an abstract class, this constructor runs only through a subclass, and the message
     * becomes getMessage().
     */
    public CommonException(String msg) {
        super(msg);
    }

    /**
     * 链接异常
     */
    public static class UrlIllegal extends CommonException {

        public UrlIllegal() {
            super("url illegal");
        }
    }

    /**
     * 网络连接异常
     */
    public static class NoWebsiteAccess extends CommonException {

        public NoWebsiteAccess() {
            super("can't access website");
        }
    }

    /**
     * 读取文件异常
     */
    public static class NoFileAccess extends CommonException {
        public NoFileAccess() {
            super("can't read file");
        }
    }

    /**
     * 格式异常
     */
    public static class FormatIllegal extends CommonException {

        public FormatIllegal() {
            super("not illegal format");
        }
    }

    /**
     * 空指针异常
     */
    public static class NullPointer extends CommonException {
        public NullPointer() {
            super("not allow null");
        }
    }

    /**
     * 资源不足异常
     */
    public static class NotEnoughResource extends CommonException {
        public NotEnoughResource() {
            super("not enough resouce");
        }
    }

    /**
     * 非法加密参数
     */
    public static class IllegalEncryptParam extends CommonException {
        public IllegalEncryptParam() {
            super("illegal parameter");
        }
    }

    /**
     * 无微信权限
     */
    public static class NoAuthorityViaWX extends CommonException {
        public NoAuthorityViaWX() {
            super("wx err");
        }
        /**
         * The second constructor lets a caller replace "wx err" with a more specific message.
         */
        public NoAuthorityViaWX(String msg) {
            super(msg);
        }
    }
}
