/*
 * Holds group permission tables that PermissionBuilder.build fills in init, which runs on
 * ContextRefreshedEvent when needInit is set. judgePassByDb picks the user's groups in order: the
 * session list "CS_SESSION_USER_GROUPS", then builder.buildUserAuth, then customerDefaultGroup;
 * anonymous users get nologinUserGroup. judge then checks forbidden paths, compares the best group
 * level with the path's level, and finally checks the allow lists.
 */
package com.mitano.seastar.libs.sscommonlibs.servlet;

import com.mitano.seastar.libs.sscommonlibs.tools.CollectionBuilder;
import com.mitano.seastar.libs.sscommonlibs.tools.L;
import com.mitano.seastar.libs.sscommonlibs.tools.db.DbHandler;
import com.mitano.seastar.libs.sscommonlibs.tools.http_handler.CookieSessionManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * <b>系统权限管理器</b><br/>
 * 未登录用户使用公共用户组；已登录用户先从session读取用户组，没有则通过PermissionBuilder构建，仍为空则使用默认用户组。
 * <br/>判断时先检查禁止项，再比较用户级别与资源级别，最后查询用户组是否被允许访问该路径。
 * <p>
 * 补充：命中排他用户组时只使用该组的权限
 * 
 */
public class AuthManager implements InitializingBean,
		ApplicationContextAware, ApplicationListener<ContextRefreshedEvent> {
	DbHandler db;
	CookieSessionManager manager;
	PermissionBuilder builder;
	boolean needInit;
	/**
	 * Maps a group id to the paths it may reach even when its level is too low.
	 */
	Map<Integer, Set<String>> allowGpPath;
	/**
	 * Maps a group id to denied paths; these are checked before any level comparison.
	 */
	Map<Integer, Set<String>> forbiddenGpPath;
	/**
	 * Maps a group id to its level. judge reads the level of every group it visits.
	 */
	Map<Integer, Integer> gpLevels;
	Map<String, Integer> funcLevels;
	/**
	 * Ids of exclusive groups; hitting one makes it the user's only group.
	 */
	Set<Integer> onlyGroup;
	/**
	 * Raw lists whose elements judge turns into ints through toString.
	 */
	List customerDefaultGroup;
	List nologinUserGroup;
	ApplicationContext context;

	public AuthManager setDb(DbHandler db) {
		this.db = db;
		return this;
	}

	public AuthManager setManager(CookieSessionManager manager) {
		this.manager = manager;
		return this;
	}

	public AuthManager setBuilder(PermissionBuilder builder) {
		this.builder = builder;
		return this;
	}

	public boolean judgePassByDb(String path, Integer uid, boolean login,
			String key) {
		List userGroup;
		if (login) {
			userGroup = manager.getItemsFromSession(key,
					"CS_SESSION_USER_GROUPS");
			if (userGroup == null || userGroup.size() == 0) {
				userGroup = buildUserAuth(uid, key);
				// A null result from the builder leaves userGroup null, so judge denies. An empty
				// result switches to the default group.
				if (userGroup != null && userGroup.size() == 0) {
					// 登录用户但无任何的权限组，则设定为默认用户权限
					userGroup = customerDefaultGroup;
				}
			}
		} else {
			userGroup = nologinUserGroup;
		}
		L.w("user auth gp:", login, " ", userGroup);

		return judge(userGroup, path);
	}

	private boolean judge(List userGroup, String path) {
		int size = userGroup == null ? 0 : userGroup.size();
		if (size == 0) {
			return false;
		}

		Set<Integer> gps = CollectionBuilder.newHashSet();
		int level = 0;
		// 获取用户能够拥有达到的最高权限，以及用户被赋予的权限组,还要判断是否有禁止项
		for (Object c : userGroup) {
			// Elements may be Integer or String, since only toString is parsed. A non-numeric
			// element throws NumberFormatException.
			int gpid = Integer.parseInt(c.toString());
			Set<String> fbSet = forbiddenGpPath.get(gpid);
			L.w("forbidden set:", fbSet);
			// A forbidden hit denies at once, even if another group would allow the path.
			if (fbSet != null && fbSet.contains(path)) {
				return false;
			}
			// Ordinary groups add up, and the highest level wins: groups [1, 2] with levels 10 and
			// 30 give level 30.
			if (!onlyGroup.contains(gpid)) {
				gps.add(gpid);
				int l = gpLevels.get(gpid);
				if (l > level) {
					level = l;
				}
			} else {
				// 如果用户被分配到一个组，且这个组是排他性的，那么这个组的优先级最高，，
				level = gpLevels.get(gpid);
				gps.clear();
				gps.add(gpid);
				L.w("user hit only group:", gpid);
				break;
			}
		}
		// 取被访问资源的需用权限级别
		Integer funcLevel = funcLevels.get(path);
		// A path with no configured level needs a level above 255 to pass on level alone;
		// otherwise it needs an allow entry.
		funcLevel = funcLevel == null ? 255 : funcLevel;
		// 如果用户的等级大于资源的等级，那么可直接访问
		L.w("user level vs func level:", level, " vs ", funcLevel);
		// Strictly greater: level 30 against funcLevel 30 falls through to the allow lists.
		if (level > funcLevel) {
			return true;
		}
		// 如果用户的等级不高于资源的等级，那么尝试查询是否有与资源组
		// 的关联关系
		for (int i : gps) {
			Set<String> alSet = allowGpPath.get(i);
			L.w("allow gp:", alSet);
			if (alSet != null && alSet.contains(path)) {
				return true;
			}
		}
		return false;
	}

	public boolean isNeedInit() {
		return needInit;
	}

	public AuthManager setNeedInit(boolean needInit) {
		this.needInit = needInit;
		return this;
	}

	/**
	 * 通过PermissionBuilder根据用户ID构建用户组信息
	 * 
	 * @param uid
	 * @param key
	 * @return 用户组列表
	 */
	private List buildUserAuth(Integer uid, String key) {
		return builder.buildUserAuth(uid, key);
	}

	/**
	 * Nothing loads here; the tables are filled later in init, on the refresh event.
	 */
	public void afterPropertiesSet() throws Exception {

	}

	/**
	 * 初始化用户权限信息
	 */
	public void init() {
		// Containers are created only when null and are then filled in place by the builder. A
		// later refresh reuses them, so entries from earlier calls stay unless the builder removes
		// them.
		if (allowGpPath == null) {
			allowGpPath = CollectionBuilder.newHashMap();
		}

		if (forbiddenGpPath == null) {
			forbiddenGpPath = CollectionBuilder.newHashMap();
		}

		if (gpLevels == null) {
			gpLevels = CollectionBuilder.newHashMap();
		}

		if (funcLevels == null) {
			funcLevels = CollectionBuilder.newHashMap();
		}

		if (onlyGroup == null) {
			onlyGroup = CollectionBuilder.newHashSet();
		}

		if (customerDefaultGroup == null) {
			customerDefaultGroup = CollectionBuilder.newArrayList();
		}

		if (nologinUserGroup == null) {
			nologinUserGroup = CollectionBuilder.newArrayList();
		}
		builder.build(allowGpPath, forbiddenGpPath, gpLevels, funcLevels,
				onlyGroup, customerDefaultGroup, nologinUserGroup);

	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.context = applicationContext;
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		long timestamp = event.getTimestamp();
		L.w("need init in ", timestamp, " : ", needInit);
		if (needInit) {
			init();
		}

	}

}
