/*
 * Fills the tables that build receives. Groups get levels 0, 10 and 100, and both id paths require
 * level 5. The user group is forbidden /admin/id. New users default to the user group and requests
 * without a login use the visitor group. buildUserAuth adds the admin group only for uid 1.
 */
package com.mitano.seastar.example;

import com.mitano.seastar.libs.sscommonlibs.servlet.PermissionBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 示例权限: 访客组(级别0), 用户组(级别10, 禁止 /admin/id), 管理组(级别100); uid 1 为管理员
 */
public class ExamplePermissions implements PermissionBuilder {
    /**
     * These are group ids, used as keys in gpLevels and the path maps; the levels themselves are
     * set in build.
     */
    static final int VISITORS = 0;
    static final int USERS = 1;
    static final int ADMINS = 2;

    @Override
    public void build(Map<Integer, Set<String>> allowGpPath, Map<Integer, Set<String>> forbiddenGpPath,
                      Map<Integer, Integer> gpLevels, Map<String, Integer> funcLevels, Set<Integer> onlyGroup,
                      List<Integer> customerDefaultGroup, List<Integer> nologinUserGroup) {
        gpLevels.put(VISITORS, 0);
        gpLevels.put(USERS, 10);
        gpLevels.put(ADMINS, 100);
        funcLevels.put("/user/id", 5);
        funcLevels.put("/admin/id", 5);
        forbiddenGpPath.put(USERS, Collections.singleton("/admin/id"));
        customerDefaultGroup.add(USERS);
        nologinUserGroup.add(VISITORS);
    }

    @Override
    public List<Object> buildUserAuth(Integer uid, String userSessionId) {
        List<Object> groups = new ArrayList<Object>();
        if (uid == 1) {
            groups.add(ADMINS);
        }
        return groups;
    }
}
