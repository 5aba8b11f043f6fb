/*
 * Wraps a music player SDK and pauses or resumes playback in response to named launcher events
 * passed to receiveLogic. Navigation prompts and power-off raise a shared pause counter, and
 * prompt end and power-on lower it; hiding pauses without counting. If a prompt is still playing
 * when a pause is requested, a PauseCheckTask polls until it ends and then pauses on the UI
 * thread; otherwise the pause happens at once. initKwApi must run first, because every player call
 * does nothing while context is null.
 */
package com.ellaza.meldeza.launcher.control;

import android.content.Context;

import cn.zenrevik.autosdk.api.KWAPI;
import cn.zenrevik.autosdk.api.OnPlayEndListener;
import cn.zenrevik.autosdk.api.OnPlayerStatusListener;
import cn.zenrevik.autosdk.api.PlayEndType;
import cn.zenrevik.autosdk.api.PlayState;
import cn.zenrevik.autosdk.api.PlayerStatus;
import cn.zenrevik.autosdk.bean.Music;

import com.ellaza.meldeza.launcher.CrashHandler;

import java.util.Timer;
import java.util.TimerTask;

public class KuwoMusicController
{
    private static KWAPI mKwapi;
    /**
     * Last status reported by the SDK listener. It is null until the first report, and both the
     * pause and the resume paths test it.
     */
    private static PlayerStatus status = null;
    static Context context;
    private static boolean isPowerPause = false;// 因关闭welink或导航播报而暂停 需重新激活播放
    private static boolean isHidePause = false;// 因隐藏welink而暂停 需重新激活播放
    static TimerTask pauseTask;
    static Timer pauseTimer;
    static boolean isNaviplaying = false;
    private static int pauseOrderCount = 0;// 暂停计数，大于等于1时暂停 回到0时恢复播放 这里是考虑到多次低权限状态

    public void initKwApi( Context context ) {
        if( context != null ) {
            this.context = context;
            mKwapi = KWAPI.createKWAPI( context, "auto" );
            mKwapi.registerPlayEndListener( context, new OnPlayEndListener() {
                @Override
                public void onPlayEnd( PlayEndType endtype ) {
                }
            } );
            mKwapi.registerPlayerStatusListener( context, new OnPlayerStatusListener() {
                @Override
                public void onPlayerStatus( PlayerStatus ps, Music music ) {
                    status = ps;
                }
            } );
        }
    }

    public void onDestroy() {
        if( context != null ) {
            mKwapi.unRegisterPlayEndListener( context );
            mKwapi.unRegisterPlayerStatusListener( context );
            exitKUWOAPP();
        }
    }

    public static void pause() {
        if( context != null ) {
            mKwapi.setPlayState( context, PlayState.STATE_PAUSE );
        }
    }

    public static void play() {
        if( context != null ) {
            mKwapi.setPlayState( context, PlayState.STATE_PLAY );
        }
    }

    public void prePlay() {
        if( context != null ) {
            mKwapi.setPlayState( context, PlayState.STATE_PRE );
        }
    }

    public void nextPlay() {
        if( context != null ) {
            mKwapi.setPlayState( context, PlayState.STATE_NEXT );
        }
    }

    public void startKUWOAPP() {
        if( context != null ) {
            mKwapi.startAPP( context, false );
        }
    }

    public static void exitKUWOAPP() {
        if( context != null ) {
            mKwapi.exitAPP( context );
        }
    }

    /**
     * Pauses only if the player is PLAYING and either the app is being hidden or at least one
     * power-off or prompt is counted. It then records which reason caused the pause, so the resume
     * path knows to restart playback.
     */
    private static void doPauseOrder( boolean isHide ) {
        if( isHide || pauseOrderCount >= 1 ) {
            if( status == PlayerStatus.PLAYING ) {
                CrashHandler.saveInfo2File( "  &&come onReceive receiveLogic  do pause() " );
                pause();
                if( isHide ) {
                    isHidePause = true;
                    CrashHandler.saveInfo2File( "  &&come onReceive receiveLogic isHidePause set TRUE " );
                } else {
                    isPowerPause = true;
                }
            }
        }
    }

    static void doPauseLogic( String method ) {
        if( method.equals( "hideWelink" ) ) {
            doPauseOrder( true );
        } else {
            doPauseOrder( false );
        }
    }

    /**
     * Each recognised event string is checked in turn; an unknown string only produces the log
     * line.
     */
    public static void receiveLogic( String method ) {
        CrashHandler.saveInfo2File( "  &&come onReceive receiveLogic== " + method );
        if( method.equals( "exitWelink" ) ) {
            CrashHandler.saveInfo2File( "  &&come onReceive do  exitKUWOAPP" );
            pauseOrderCount = 0;
            // Cancelling a pending prompt wait keeps a late PauseCheckTask from pausing after
            // exit.
            if( pauseTask != null ) {
                pauseTask.cancel();
            }
            if( pauseTimer != null ) {
                pauseTimer.cancel();
            }
            exitKUWOAPP();
        }
        if( method.equals( "naviPlaySoundBegin" ) ) {
            isNaviplaying = true;
            pauseOrderCount++;
        }
        if( method.equals( "naviPlaySoundEnd" ) ) {
            isNaviplaying = false;
            pauseOrderCount--;
        }
        if( method.equals( "welinkPowerOff" ) || method.equals( "hideWelink" ) ) {
            if( status != null ) {
                CrashHandler.saveInfo2File( "  &&come onReceive receiveLogic  status == " + status.toString() );
            }
            if( method.equals( "welinkPowerOff" ) ) {
                pauseOrderCount++;
            }
            CrashHandler.saveInfo2File( "  &&come onReceive welinkPowerOff  pauseTimes == " + pauseOrderCount );
            // During a prompt the pause is deferred: the task runs immediately and then every 1000
            // ms until the prompt ends.
            if( isNaviplaying ) {
                pauseTimer = new Timer();
                pauseTask = new PauseCheckTask( method );
                pauseTimer.schedule( pauseTask, 0, 1000 );
            } else {
                doPauseLogic( method );
            }
        }
        if( method.equals( "welinkPowerOn" ) || method.equals( "intoWelink" ) ) {
            if( status != null ) {
                CrashHandler.saveInfo2File( "  &&come onReceive receiveLogic  status == " + status.toString() );
            }
            if( method.equals( "welinkPowerOn" ) ) {
                pauseOrderCount--;
            }
            // Example: a prompt begins (count 1), then power off (count 2, pause deferred). The
            // prompt ends (count 1), and the deferred pause stops playback if it was playing and
            // sets isPowerPause. Power on (count 0, status PAUSE) clears the flag and plays.
            if( pauseOrderCount == 0 && status == PlayerStatus.PAUSE ) {
                if( isPowerPause || isHidePause ) {// 非本类发起的暂停不需要激活播放
                    CrashHandler.saveInfo2File( "  &&come onReceive receiveLogic  do play() " );
                    // When both flags are set only isPowerPause is cleared here, so a later resume
                    // still sees isHidePause.
                    if( isPowerPause ) {
                        isPowerPause = false;
                    } else {
                        isHidePause = false;
                    }
                    play();
                }
            }
        }
    }
}
