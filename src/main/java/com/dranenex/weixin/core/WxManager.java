/*
 * Caches access tokens for the official account (mp) and the mini program (ma), plus a JS ticket,
 * and fetches each again when it is missing or expired. init loads parameters and starts
 * background threads that call the getters on a timer to keep the caches filled. Each getter has a
 * lock-free volatile fast path and then re-checks under its own lock, so only one thread calls the
 * remote service at a time. The ticket is requested with the mp token, so getTicket calls
 * getMpToken while holding the ticket lock.
 */
package com.dranenex.weixin.core;

import com.dranenex.myqdp.print.utils.Print;
import com.dranenex.weixin.common.base.WxConstants;
import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.dto.mp.user.AccessToken;
import com.dranenex.weixin.dto.mp.user.Ticket;
import com.dranenex.weixin.service.mp.auth.WxMpTicketService;
import com.dranenex.weixin.service.mp.auth.WxMpTokenService;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WxManager {
    private static volatile AccessToken mpToken = null;
    
    private static volatile AccessToken maToken = null;
    
    private static volatile Ticket ticket = null;
    
    private static Lock mpTokenLock = new ReentrantLock();
    private static Lock maTokenLock = new ReentrantLock();
    private static Lock ticketLock = new ReentrantLock();
    
    /**
     * 初始化，调用起服务
     */
    public static void init(String path) {
        // Parameters must be loaded first, because both start flags and all credentials used by
        // the token threads come from WxParam.
        WxParam.initParam(path);
        if (WxParam.isMaTokenStart()) {
            initToken(false);
        }
        if (WxParam.isMpTokenStart()) {
            initToken(true);
        }
        // The ticket thread starts whether or not the mp flag is on. getTicket still obtains an mp
        // token on demand through getMpToken.
        initTicket();
    }
    
    /**
     * 启动一个线程，用来定时获取Token
     * @param isMp true 为公众号，否则为小程序
     */
    public static void initToken(boolean isMp) {
        // setDaemon is not called, so the thread takes the daemon status of the calling thread.
        // The loop has no exit condition.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        String tokenName;
                        AccessToken token;
                        if (isMp) {
                            tokenName = "公众号";
                            token = getMpToken();
                        } else {
                            tokenName = "小程序";
                            token = getMaToken();
                        }
                        if (token != null) {
                            Print.info(WxConstants.WEIXIN + " 获取 " + tokenName + " Token=" + token.getAccess_token());
                            // After a successful fetch it waits 100 minutes (100 × 60 × 1000 =
                            // 6,000,000 ms); when the token is null it waits 60 minutes. An
                            // exception, including an interrupt during sleep, is printed and the
                            // loop starts again at once without sleeping.
                            Thread.sleep(100 * 60 * 1000);
                        } else {
                            Thread.sleep(60 * 60 * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    
    /**
     * 启动一个线程，用来定时获取 JS Ticket
     */
    public static void initTicket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        ticket = getTicket();
                        if (ticket != null) {
                            Print.info(WxConstants.WEIXIN + " 获取 ticket=" + ticket.getTicket());
                            Thread.sleep(100 * 60 * 1000);
                        } else {
                            Thread.sleep(60 * 60 * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    
    public static AccessToken getMpToken() {
        // The fast path reads the volatile field without the lock. Because of volatile, a token
        // published by another thread is seen as a complete reference.
        if (mpToken != null && !mpToken.isExpired()) {
            return mpToken;
        }
        
        try {
            mpTokenLock.lock();
            // The check is repeated under the lock, so threads that waited on it reuse the token
            // the first thread fetched instead of calling the service again.
            if (mpToken == null || mpToken.isExpired()) {
                mpToken = WxMpTokenService.getAccessToken(WxParam.getMpAppId(), WxParam.getMpAppSecret());
            }
        } catch (Exception e) {
            // On failure the exception is printed and mpToken keeps its previous value, which may
            // be null or expired, and that value is returned.
            e.printStackTrace();
        } finally {
            mpTokenLock.unlock();
        }
        
        return mpToken;
    }
    
    public static AccessToken getMaToken() {
        if (maToken != null && !maToken.isExpired()) {
            return maToken;
        }
        
        try {
            maTokenLock.lock();
            if (maToken == null || maToken.isExpired()) {
                // The mini-program token comes from the same WxMpTokenService call, using the
                // mini-program app id and secret.
                maToken = WxMpTokenService.getAccessToken(WxParam.getMaAppId(), WxParam.getMaAppSecret());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            maTokenLock.unlock();
        }
        
        return maToken;
    }
    
    public static Ticket getTicket() {
        if (ticket == null || ticket.isExpired()) {
            try {
                ticketLock.lock();
                if (ticket == null || ticket.isExpired()) {
                    // Lock order is ticketLock and then mpTokenLock. getMpToken never takes
                    // ticketLock, so code holding mpTokenLock must not call getTicket.
                    AccessToken token = getMpToken();
                    // Without an mp token the ticket is not requested, and the current value, null
                    // or expired, is returned.
                    if (token != null) {
                        ticket = WxMpTicketService.getTicket(token.getAccess_token());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ticketLock.unlock();
            }
        }
        
        return ticket;
    }
}
