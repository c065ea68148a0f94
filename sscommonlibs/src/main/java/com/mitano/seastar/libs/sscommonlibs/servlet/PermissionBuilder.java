/*
 * AuthManager calls build once in init to fill the given group tables in place. It calls
 * buildUserAuth to get group ids for a logged-in user and parses each id from toString.
 */
package com.mitano.seastar.libs.sscommonlibs.servlet;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PermissionBuilder {

	void build(Map<Integer, Set<String>> allowGpPath,
			Map<Integer, Set<String>> forbiddenGpPath,
			Map<Integer, Integer> gpLevels, Map<String, Integer> funcLevels,
			Set<Integer> onlyGroup, List<Integer> customerDefaultGroup,
			List<Integer> nologinUserGroup);

	List<Object> buildUserAuth(Integer uid,String userSessionId);

}
