/*
 * Keeps web sessions in Redis, keyed by a random token carried in the _CS_USER_TAGS cookie or
 * request header. getSessionKey finds or creates that token. Login writes two expiring entries per
 * token (login time and uid) plus a shared uid-to-token hash. Info hashes and item lists written
 * later expire at login time plus the session timeout. Writes go through SessionCallback classes
 * that wrap their commands in MULTI/EXEC and return 1, or a count, on success and 0 on failure.
 * afterPropertiesSet must run after setTemplate and setManager and before any login or uid lookup.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.http_handler;

import com.mitano.seastar.libs.sscommonlibs.constants.AppConstant;
import com.mitano.seastar.libs.sscommonlibs.servlet.CommonServlet;
import com.mitano.seastar.libs.sscommonlibs.tools.DateTimeHelper;
import com.mitano.seastar.libs.sscommonlibs.tools.L;
import com.mitano.seastar.libs.sscommonlibs.tools.StringHelper;
import com.mitano.seastar.libs.sscommonlibs.tools.http.helper.CookieSessionHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.BoundKeyOperations;
import org.springframework.data.redis.core.BoundListOperations;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SessionCallback;

/**
 * 基于cookie的session管理器
 *
 */
public class CookieSessionManager implements InitializingBean, CookieSessionInterface, HeaderInterface {
    /**
     * Setters return this so configuration can be chained; the template must be set before
     * afterPropertiesSet and any session call.
     */
    public CookieSessionManager setTemplate(RedisTemplate template) {
        this.template = template;
        return this;
    }

    public CookieSessionManager setManager(RedisCacheManager manager) {
        this.manager = manager;
        return this;
    }

    /**
     * Redis access for every read and write, used directly by the inner callbacks as well as by
     * the outer methods.
     */
    RedisTemplate template;
    RedisCacheManager manager;
    /**
     * Start of every generated key; set it before the first key check, because checkKey caches
     * "s-"+prefix on first use and does not rebuild it.
     */
    String prefix = "t";
    String stategy = LOGIN_STATEGY_MANY_ACCOUNT_LOGIN_ALLOWED;
    /**
     * Lazily built "s-"+prefix that every incoming key must start with.
     */
    String keyStarter;
    /**
     * Response header holding a key generated during this request, so later lookups in the same
     * request reuse it instead of issuing another cookie.
     */
    public static final String CS_COOKIE_ADDED = "CS-COOKIE-ADDED";

    /**
     * In this mode a new login first removes the session that the uid's mapping points to.
     */
    public static final String LOGIN_STATEGY_ONE_ACCOUNT_LOGIN_ALLOWED = "oneAccountAllowed";  //后登录的将使前者登录  使用登录表 uid定向
    public static final String LOGIN_STATEGY_MANY_ACCOUNT_LOGIN_ALLOWED = "manyAccountAllowed";
    /**
     * Hash CS_SESSION_USERS from uid to its latest session key; login overwrites it in either
     * strategy and logout deletes it.
     */
    BoundHashOperations<String, Integer, String> uidSessionsMappings;

    public String getStategy() {
        return stategy;
    }

    public CookieSessionManager setStategy(String stategy) {
        this.stategy = stategy;
        return this;
    }

    @Override
    public String getSessionKey(HttpServletResponse resp, HttpServletRequest request) {
        // Always builds a missing key, and passes null times, so the cookie is made without an
        // explicit lifetime argument.
        return getSessionKey(resp, request, true, null);
    }

    /**
     * 获取会话key  用key保证了扩展性
     *
     * @param resp
     * @param request
     * @param build   未找到时 是否重新生成一套
     * @return
     */
    @Override
    public String getSessionKey(HttpServletResponse resp, HttpServletRequest request, boolean build) {
        // Uses the servlet session timeout as the cookie lifetime.
        return getSessionKey(resp, request, build, CommonServlet.getSessionTimeout());
    }

    public String getSessionKey(HttpServletResponse resp, HttpServletRequest request, boolean build, Integer times) {
        // Lookup order: a key already added to this response, then the _CS_USER_TAGS cookie, then
        // a _CS_USER_TAGS request header; the first non-empty one wins.
        Properties cookies = CookieSessionHelper.parseCookie(request); // 支持request里面有
        String key=resp.getHeader(CS_COOKIE_ADDED); // 支持同一次请求里面有
        L.w(" key in response:", key != null);

        if(key==null || key.length()==0)
            key = cookies.getProperty("_CS_USER_TAGS");
        if(key==null || key.length()==0)
            key=request.getHeader("_CS_USER_TAGS");

        // A key with a different start is dropped; with prefix "t", "s-u-..." becomes null and is
        // replaced when build is true.
        if(key!=null && !checkKey(key))
            key=null;

        L.w("get key finally:", key != null);
        if (build && key == null) {  // 新生成一套
            // Locking the response and re-reading the header keeps two calls on the same response
            // from adding two cookies.
            synchronized (resp) {
                String header=resp.getHeader(CS_COOKIE_ADDED);  //此处可能已经添加  再添加就会重复覆盖
                if (header == null||header.equals("")) {
                    UUID uuid = UUID.randomUUID();
                    // Form is "s-"+prefix+"-"+hex millis+"-"+hex high and low UUID halves,
                    // unpadded; prefix "t" at millis 4096 gives "s-t-1000-..." so checkKey accepts
                    // it.
                    key = StringHelper.concat("s-", prefix,"-", Long.toHexString(System.currentTimeMillis()),"-", Long.toHexString(uuid.getMostSignificantBits()), Long.toHexString(uuid.getLeastSignificantBits()));
                    Cookie cookie;
                    if (times == null)
                        cookie = CookieSessionHelper.newCookie("_CS_USER_TAGS", key);
                    else
                        cookie = CookieSessionHelper.newCookie("_CS_USER_TAGS", key, times);

                    // Recorded before the cookie so later lookups in this request find the key.
                    resp.addHeader(CS_COOKIE_ADDED,key);
                    resp.addCookie(cookie);
                }
            }
        }
        return key;
    }

    /**
     * Rewrites both login entries with the current time and a full timeout, extending the login;
     * the uid mapping and info expiry are not touched, and the result is 0.
     */
    public Integer refreshTokenExpired(String key, int uid) {
        int timeout = CommonServlet.getSessionTimeout();
        template.opsForValue().set("_time_" + key, System.currentTimeMillis(), timeout, TimeUnit.SECONDS); // 新增的过期标记是新的
        template.opsForValue().set("_uid_" + key, Long.valueOf(uid), timeout, TimeUnit.SECONDS);
        return 0;
    }

    @Override
    public Integer putAuthInSession(String key, int uid, boolean refresh) {
        L.w("session stategy:", stategy);
        // Looks up the uid's previous session and logs it out before the new one is written.
        if (LOGIN_STATEGY_ONE_ACCOUNT_LOGIN_ALLOWED.equals(stategy)) { // 处理此情况

            String keyFromUid = getKeyFromUid(uid);
            if (keyFromUid != null)
                removeAuthInSession(keyFromUid, uid);
        }

        Object retv = template.execute(new PutAuthInSessionCallback(key, uid));
        // Callback result 1 or 0 is passed back as an Integer, or null if execute yields null.
        return retv == null ? null : Integer.valueOf(retv.toString());
    }

    @Override
    public Integer putInfoInSession(String key, Map<String, Object> infos) {
        // Returns -1 for a null map, otherwise the number of entries stored, or 0 if any entry
        // fails.
        if (infos == null) return -1;
        L.w("put in session:", infos.toString());
        Object retv = template.execute(new PutInSessionCallback(key, infos));
        return retv == null ? null : Integer.valueOf(retv.toString());
    }

    @Override
    public Integer putInfoInSession(String key, String itemKey, Object itemValue) {
        // Single-item write outside a transaction: -1 for a null value, 0 if the type check or a
        // Redis call throws, 1 on success.
        if (itemValue == null) return -1;
        try {
            BoundHashOperations uidValueOps = template.boundHashOps("CS_USER_INFO_" + key); // 内部也维护了过期时间
            Class<?> aClass = itemValue.getClass();
            // Checked before writing, so an unsupported type stores nothing.
            judgeClassPrimitive(aClass);
            L.w("put in session:", itemKey, ":", itemValue.toString());
            uidValueOps.put(itemKey, itemValue);

            // Expiry is anchored to login time; without a login it counts from now.
            Long timestamp = getAuthTimeFromSession(key); // 时间戳
            if (timestamp == null)
                timestamp = System.currentTimeMillis();
            L.w("timestamp of login:", timestamp, "  from now:", System.currentTimeMillis() - timestamp);

            int sessionTimeout = CommonServlet.getSessionTimeout(); // 单位秒
            // For example, login at 1,000,000 ms with a 1800 s timeout expires at 2,800,000 ms;
            // the 1000L keeps the product in long range.
            Long expireAt = timestamp + sessionTimeout * 1000L; //过期时间戳毫秒
            L.w("session timeout:", sessionTimeout);
            Date date = new Date(expireAt);
            L.w("expired at:", DateTimeHelper.newInstance().getDateTimeString("yyyy-MM-dd HH:mm:ss", date));
            uidValueOps.expireAt(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        return 1;
    }

    /**
     * Pushes values onto the item list and keeps at most limit entries (10 when null); returns -1
     * when there are no values.
     */
    public Integer putValuesInSession(String key, String itemKey, Integer limit, Object... itemValues) {
        if (itemValues != null&&itemValues.length!=0) {
            L.w("put list in session:", itemValues);
            Object retv = template.execute(new PutInSessionListCallback(key, itemKey, limit, itemValues));
            return retv == null ? null : Integer.valueOf(retv.toString());
        }
        return -1;
    }

    /**
     * Same as the varargs form, taking the values from a List.
     */
    public Integer putValuesInSession(String key, String itemKey, Integer limit, List list) {
        if (list != null && list.size() != 0) {
            Object[] itemValues = new Object[list.size()];
            itemValues = list.toArray(itemValues);
            L.w("put list in session:", itemValues);
            Object retv = template.execute(new PutInSessionListCallback(key, itemKey, limit, itemValues));
            return retv == null ? null : Integer.valueOf(retv.toString());
        }
        return -1;
    }

    public void removeValuesFromSession(String key, String itemKey) {
        // Deletes the whole item list, using the same key name that the list writes and reads use.
        template.delete(StringHelper.concat("_time_", key, "-", itemKey));
    }

    /**
     * Arrays are checked by component type and other values by their own class, both against
     * AppConstant.PRIMITIVE_CLASS; a failure throws CookieSessionException.
     */
    public void judgeClassPrimitive(Class<?> aClass) {
        if (aClass.isArray()) {   // todo non-primitive array supported
            Class<?> componentType = aClass.getComponentType();
            if (!AppConstant.PRIMITIVE_CLASS.contains(componentType))
                throw CookieSessionException.newInstance("only primitive array types supported");
        } else if (!AppConstant.PRIMITIVE_CLASS.contains(aClass))
            throw CookieSessionException.newInstance("only primitive types supported");
    }

    @Override
    public List<Object> getItemsFromSession(String key, String itemKey) {
        if (!checkKey(key))
            return null;
        // Integer.MAX_VALUE as an inclusive end reads the entire list.
        return getItemsFromSession(key, itemKey, 0, Integer.MAX_VALUE);
    }

    @Override
    public List<Object> getItemsFromSession(String key, String itemKey, Integer start, Integer end) {
        if (!checkKey(key))
            return null;
        BoundListOperations listOps = template.boundListOps(StringHelper.concat("_time_", key, "-", itemKey));
        // start and end are inclusive list indexes as Redis defines them; negative values count
        // from the tail.
        return listOps.range(start, end);
    }

    @Override
    public Map<String, Object> getInfosFromSession(String key) {
        if (!checkKey(key))
            return null;
        BoundHashOperations infoOps = template.boundHashOps("CS_USER_INFO_" + key);
        // Raw entries map; callers cast values themselves.
        Map<String, Object> infos = infoOps.entries();  //泛型擦除之后 无法自动转型
        return infos;
    }

    @Override
    public Integer removeAuthInSession(String key, int uid) {
        Object retv = template.execute(new RmAuthInSessionCallback(key, uid));
        return retv == null ? null : Integer.valueOf(retv.toString());
    }

    @Override
    public Object getInfoItemFromSession(String key, String infoKey) {
        if (!checkKey(key))
            return null;
        BoundHashOperations infoOps = template.boundHashOps("CS_USER_INFO_" + key);
        return infoOps.get(infoKey);
    }

    /**
     * @param key
     * @return 不存在时返回null
     */
    @Override
    public Integer getUserIdFromSession(String key) {
        // Null means the key has the wrong start or no uid is stored.
        if (!checkKey(key)) {
            L.w("check key failed,", " prefix is :", prefix);
            return null;
        }
        Object ret = template.opsForValue().get("_uid_" + key);
        // Stored as Long at login and converted back through its string form.
        return ret == null ? null : Integer.valueOf(ret.toString());
    }

    private boolean checkKey(String key) {
        // Double-checked lazy build of keyStarter under this object's lock.
        if(keyStarter==null){
            synchronized (this){
                if(keyStarter==null)
                    keyStarter="s-"+prefix;
            }
        }
        return key.startsWith(keyStarter);
    }

    @Override
    public Long getAuthTimeFromSession(String key) {
        // Login time in epoch milliseconds, or null once expired or never logged in.
        Object ret = template.opsForValue().get("_time_" + key);

        return ret == null ? null : Long.valueOf(ret.toString());
    }

    @Override
    public String getKeyFromUid(int uid) {
        // Latest session key for the uid, or null; needs afterPropertiesSet to have run.
        return uidSessionsMappings.get(uid);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Cache keys get no cache-name prefix, and cache operations take part in Spring-managed
        // transactions.
        manager.setUsePrefix(false);
        manager.setTransactionAware(true);

        // Binds the shared uid-to-key hash used by login, logout and getKeyFromUid.
        uidSessionsMappings = template.boundHashOps("CS_SESSION_USERS");  // todo 注意清理无用的映射
    }

    @Override
    public boolean isWexin(HttpServletRequest request) {
        String ua = request.getHeader("User-Agent");
        // A missing User-Agent counts as false.
        return ua != null && ua.contains("MicroMessenger");
    }

    @Override
    public boolean isMobile(HttpServletRequest request) {
        String ua = request.getHeader("User-Agent");
        // Case-insensitive substring test on the User-Agent.
        if (ua != null && (ua.toLowerCase().contains("iphone") || ua.toLowerCase().contains("android")))
            return true;
        return false;
    }

    @Override
    public boolean isAjax(HttpServletRequest request) {
        String accept = request.getHeader("Accept");
        // Anything whose Accept lacks "html", including a missing header, is treated as an ajax
        // call.
        if (accept != null && accept.contains("html"))
            return false;
        return true;
    }

    private class PutInSessionListCallback implements SessionCallback {
        /**
         * Keep-count used when the caller passes a null limit.
         */
        int DEFAULT_LIMIT=10;
        String key;
        Object[] values;
        String itemKey;
        Integer limit;

        public PutInSessionListCallback(String key, String itemKey, Integer limit, Object[] itemValues) {
            this.key = key;
            this.values = itemValues; // todo multivalue
            this.itemKey = itemKey;
            this.limit = limit == null ? DEFAULT_LIMIT : limit;
        }

        @Override
        public Object execute(RedisOperations operations) throws DataAccessException {
            operations.multi();
            try {
                BoundListOperations listOps = operations.boundListOps(StringHelper.concat("_time_", key, "-", itemKey));
                // Values are pushed to the head one by one, so a,b,c leave the list starting
                // c,b,a; the trim then keeps the first limit items, the newest.
                listOps.leftPushAll(values);
                // A limit of 0 yields trim(0,-1), which keeps the whole list.
                listOps.trim(0,limit - 1);

                operations.exec();
                // Expiry is set after exec, once the push and trim are committed.
                setExpiredForValues(listOps,key);
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failure discards the queued commands and reports 0.
                operations.discard();
                return 0;
            }
            return 1;
        }
    }

    // 采用hash存储
    private class PutInSessionCallback implements SessionCallback<Integer> {
        private final String key;
        private final Map<String, Object> infos;

        public PutInSessionCallback(String key, Map<String, Object> msgs) {
            this.key = key;
            this.infos = msgs;
        }

        @Override
        public Integer execute(RedisOperations redisOperations) throws DataAccessException {
            // Counts entries as they are queued; a null value or unsupported type throws, discards
            // the whole batch and returns 0, so no partial map is committed.
            redisOperations.multi();
            int ret = 0;
            try {
                BoundHashOperations uidValueOps = redisOperations.boundHashOps("CS_USER_INFO_" + key); // 内部也维护了过期时间
                Set<Map.Entry<String, Object>> entries = infos.entrySet();
                for (Map.Entry<String, Object> entry : entries) {
                    Object value = entry.getValue();
                    Class<?> aClass = value.getClass();
                    judgeClassPrimitive(aClass);
                    uidValueOps.put(entry.getKey(), value);
                    ret++;
                }
                redisOperations.exec();
                // Gives the info hash the same expiry as the login time entry.
                setExpiredForValues(uidValueOps, key);
            } catch (Exception ex) {
                ex.printStackTrace();
                redisOperations.discard();
                ret = 0;
            }
            return ret;
        }
    }

    private class RmAuthInSessionCallback implements SessionCallback<Integer> {
        final String key;
        final int uid;

        public RmAuthInSessionCallback(String key, int uid) {
            this.key = key;
            this.uid = uid;
        }

        @Override
        public Integer execute(RedisOperations operations) throws DataAccessException {
            operations.multi();
            try {
                // Removes the login time and uid entries for this key.
                template.delete("_time_" + key);
                template.delete("_uid_" + key);
                // Deletes the uid's mapping whatever key it currently points to.
                uidSessionsMappings.delete(uid); // 同时删除uid相关的映射关系
                operations.exec();
            } catch (Exception ex) {
                ex.printStackTrace();
                operations.discard();
                return 0;
            }
            return 1;
        }
    }

    private class PutAuthInSessionCallback implements SessionCallback<Integer> {

        final String key;
        final int uid;

        public PutAuthInSessionCallback(String key, int uid) {
            this.key = key;
            this.uid = uid;
        }

        @Override
        public Integer execute(RedisOperations operations) throws DataAccessException {
            operations.multi();
            try {
                int timeout = CommonServlet.getSessionTimeout();
                // Stores login time in milliseconds; both entries expire after the timeout in
                // seconds.
                template.opsForValue().set("_time_" + key, System.currentTimeMillis(), timeout, TimeUnit.SECONDS); // 新增的过期标记是新的
                template.opsForValue().set("_uid_" + key, Long.valueOf(uid), timeout, TimeUnit.SECONDS);
                L.w("login put auth for uid:", uid);
                // Overwrites any earlier key for the same uid.
                uidSessionsMappings.put(uid, key); // 维护uid-session映射关系
                operations.exec();
            } catch (Exception ex) {
                ex.printStackTrace();
                operations.discard();
                return 0;
            }
            return 1;
        }
    }

    /**
     * Shared expiry rule: login time, or now if there is none, plus the session timeout in seconds
     * times 1000.
     */
    private void setExpiredForValues(BoundKeyOperations uidValueOps, String key) {
        Long timestamp = getAuthTimeFromSession(key); // 时间戳
        L.w("timestamp of login:", timestamp, "  from now:", System.currentTimeMillis() - (timestamp == null ? 0 : timestamp));

        if (timestamp == null)
            timestamp = System.currentTimeMillis();
        int sessionTimeout = CommonServlet.getSessionTimeout(); // 单位秒
        Long expireAt = timestamp + sessionTimeout * 1000L; //过期时间戳毫秒
        L.w("session timeout:", sessionTimeout);

        uidValueOps.expireAt(new Date(expireAt));
    }

    public String getPrefix() {
        return prefix;
    }

    public CookieSessionManager setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    /**
     * Captures the major version digits after the MSIE token.
     */
    public static final Pattern IE_VERSION_PATTERN = Pattern.compile("MSIE\\s+([0-9]+)\\.[0-9]+");

    /**
     * Returns -1 without an "MSIE " token, the major number when it parses ("MSIE 8.0" gives 8),
     * and otherwise 0; "msie 8.0" passes the uppercased check but fails the case-sensitive
     * pattern, giving 0.
     */
    public int getIEVesion(HttpServletRequest request) {
        String userAgent = request.getHeader("User-Agent");
        if (userAgent != null && userAgent.toUpperCase().contains("MSIE ")) {
            Matcher m = IE_VERSION_PATTERN.matcher(userAgent);
            if (m.find()) {
                String version = m.group(1);
                if (version != null)
                    try {
                        return Integer.valueOf(version);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        return 0;
                    }
            }
            return 0;
        } else return -1;
    }
}
