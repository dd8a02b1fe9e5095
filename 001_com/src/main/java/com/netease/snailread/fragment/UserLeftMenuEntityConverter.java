/*
 * Turns a raw network response into ReadStatistics by passing the response's JSON to its
 * constructor. It supplies the conversion step of a SimpleCallback typed from ResponseEntity to
 * ReadStatistics.
 */
package com.netease.snailread.fragment;

import com.netease.net.base.SimpleCallback;
import com.netease.net.entity.records.ReadStatistics;
import com.netease.netparse.response.ResponseEntity;

class UserLeftMenuEntityConverter extends SimpleCallback<ResponseEntity, ReadStatistics> {

    final UserLeftMenuFragment userLeftMenuFragment;
    UserLeftMenuEntityConverter(UserLeftMenuFragment userLeftMenuFragment) {
        this.userLeftMenuFragment = userLeftMenuFragment;
    }

    @Override
    public ReadStatistics convert(ResponseEntity responseEntity) {
        return new ReadStatistics(responseEntity.getJson());
    }
}
