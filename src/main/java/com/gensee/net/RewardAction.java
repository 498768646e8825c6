/*
 * Sends a tip payment order: reward checks the reward and the joined room's login data, builds a
 * GET URL on the pay-notify server's newOrder path, and hands it to the inherited doGetRequest.
 */
package com.gensee.net;

import com.gensee.entity.LoginResEntity;
import com.gensee.entity.Reward;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

public class RewardAction extends AbsRtAction
{
    public RewardAction()
    {
        super(null);
    }

    /**
     * Returns false with no request sent for a null reward or login entity, an amount outside 1 to
     * Integer.MAX_VALUE - 1, or an empty pay-notify URL. True is returned after doGetRequest is
     * called and says nothing of the order's outcome.
     */
    public boolean reward(Reward reward, LoginResEntity loginResEntitiy,
                          StringRes stringRes)
    {
        if (reward == null)
        {
            return false;
        }
        int money = reward.getMoney();
        GenseeLog.d("AbsHttpAction", "reward money = " + reward);
        // An int can never exceed Integer.MAX_VALUE, so the upper test rejects only that exact
        // value; for example, 500 passes, while 0 and -1 fail.
        if (money <= 0 || money >= Integer.MAX_VALUE
                || loginResEntitiy == null)
        {
            GenseeLog
                    .w("AbsHttpAction",
                            "reward:money is invalid or you are not join the live room");
            return false;
        }

        String addr = loginResEntitiy.getPayNotifyUrl();
        if (StringUtil.isEmpty(addr))
        {
            GenseeLog
                    .w("AbsHttpAction",
                            "reward service not support,Asking for help from sales!");
            return false;
        }

        addr = loginResEntitiy.getPayNotifyUrl() + "/newOrder";
        StringBuilder sbBuilder = new StringBuilder(addr);
        sbBuilder.append('?');

        sbBuilder.append("siteid=").append(loginResEntitiy.getSiteId());
        sbBuilder.append("&confid=").append(loginResEntitiy.getWebcastId());
        sbBuilder.append("&servicetype=")
                .append(loginResEntitiy.getServicetype());
        // The ALB server address is reformatted by StringUtil.getHttpAlbAddr rather than sent raw.
        sbBuilder.append("&alb=").append(StringUtil.getHttpAlbAddr(loginResEntitiy.getAlbServer()));
        sbBuilder.append("&userid=").append(loginResEntitiy.getUserId());
        // Only nickname, comment and desc are URL-encoded; ids, type codes, amount and expire are
        // appended as they are.
        sbBuilder.append("&username=").append(
                StringUtil.urlEncode(loginResEntitiy.getNickName()));
        sbBuilder.append("&comment=").append(
                StringUtil.urlEncode(reward.getComment()));

        // The pay type is sent as its getValue() result, and agenttype is fixed to appsdk for
        // every order.
        sbBuilder.append("&tippaytype=").append(reward.getPayType().getValue());
        sbBuilder.append("&agenttype=").append("appsdk");
        sbBuilder.append("&amount=").append(money);

        sbBuilder.append("&expire=").append(reward.getExpire());
        sbBuilder.append("&desc=").append(
                StringUtil.urlEncode(reward.getDesc()));
        doGetRequest(sbBuilder.toString(), stringRes);

        return true;
    }
}
