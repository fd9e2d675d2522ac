package com.lanritec.shanyan;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.Map;

class AliveCheckApiPkg$AliveCheckApi$1 implements AliveCheckApiPkg.Result<AliveCheckApiPkg.CheckResult> {
    final BasicMessageChannel.Reply reply;
    final Map wrapped;

    AliveCheckApiPkg$AliveCheckApi$1(Map wrapped, BasicMessageChannel.Reply reply) {
        this.wrapped = wrapped;
        this.reply = reply;
    }

    /**
     * Puts the check result under "result" in the shared map and sends that whole map as the
     * reply.
     */
    @Override
    public void success(AliveCheckApiPkg.CheckResult result) {
        this.wrapped.put("result", result);
        this.reply.reply(this.wrapped);
    }

    /**
     * Same map, but the failure goes under "error" in wrapError form.
     */
    @Override
    public void error(Throwable error) {
        this.wrapped.put("error", AliveCheckApiPkg.wrapError(error));
        this.reply.reply(this.wrapped);
    }
}
