/*
 * Checks that application start has written the embedded data: the OptType dictionary items in
 * order, a non-blank embedded default-password parameter, and the menu tree, where parent ids were
 * resolved from the parent codes.
 */
package com.callevex.iframe.web;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The start syncs the embedded dictionaries, parameters and menus into the database.
 */
class StartTest extends ApiTestBase {

    @Test
    void embeddedDataIsSyncedAtStart() {
        // Items are read in ord_no order, so startsWith checks the configured order and not just
        // that the items are present.
        List<String> optTypes = jdbc.queryForList("select i.value from base_dict d join base_dict_item i on i.dict_id = d.dict_id"
                + " where d.dict_code = 'OptType' and d.embed = 1 order by i.ord_no", String.class);
        assertThat(optTypes).startsWith("SELECT", "SAVE").contains("DELETE", "EXPORT");

        assertThat(jdbc.queryForObject("select param_value from base_param where param_code = 'APP_DEFAULT_PASSWORD' and embed = 1", String.class))
                .isNotBlank();

        // Joins each menu to the row whose code equals its pcode, so the check only passes if the
        // stored parent id matches that row.
        Map<String, Object> user = jdbc.queryForMap("select m.menu_pid, p.menu_id as parent_id, p.menu_code as parent_code"
                + " from base_menu m join base_menu p on p.menu_code = m.pcode where m.menu_code = 'BaseUser'");
        assertThat(user.get("menu_pid")).isEqualTo(user.get("parent_id"));
        assertThat(user.get("parent_code")).isEqualTo("Base");
        // Zero marks a top-level menu; System is expected to be one.
        assertThat(jdbc.queryForObject("select menu_pid from base_menu where menu_code = 'System'", Long.class)).isZero();
    }
}
