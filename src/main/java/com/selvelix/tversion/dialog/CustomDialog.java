/*
 * Builds a message dialog from a layout, with a title, a message and up to two buttons, and
 * forwards button clicks to a caller-supplied callback. Init must run first, since it creates the
 * Dialog and looks up the views that setTitle, setMsg, setClickListener, doShow and doCancel use.
 * setClickListener chooses which buttons are visible and stores the callback that onClick
 * dispatches to. Clicking a button does not close the dialog, so the callback has to call doCancel
 * when it should close.
 */
package com.selvelix.tversion.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvelix.tfun.R;

public class CustomDialog implements View.OnClickListener
{
    // 显示类型

    /***仅显示是按钮***/
    public static final int SHOW_ONLY_YES               = 1;
    /***不显示按钮***/
    public static final int SHOW_NO_ALL                 = 2;
    /***显示是和否按钮***/
    public static final int SHOW_YES_AND_NO             = 0;


    /***标题内容***/
    private String                              m_sTitle= "提示";
    /***显示的消息内容***/
    private String                              m_sMsg  = " ";
    /***上下文信息***/
    private Context                             m_cxt;
    /***Dialog***/
    private Dialog                              m_dialog;
    /***左边按钮***/
    private TextView                            m_left_tv;
    /***右边按钮***/
    private TextView                            m_right_tv;
    /***标题***/
    private TextView                            m_title;
    /***内容***/
    private TextView                            m_msg;
    /***按钮点击类型***/
    private int                                 m_nClickType;
    /***内容布局***/
    private int                                 m_layt      = -1;
    /***回调***/
    private Callback                            m_callback;
    /***底部布局***/
    private View                                m_bottom_layt;


    /**
     * 回调父类
     *
     */
    public interface Callback
    {
        /**
         * Runs when the left button is clicked; every callback passed to setClickListener must
         * provide it.
         */
        void doLeftClick();
    }

    /**
     * 单个按钮回调接口
     */
    public interface OneButtonCallback extends Callback
    {
        void doAb();
    }

    /**
     * 两个按钮的回调接口
     */
    public interface TwoButtonCallback extends Callback
    {
        /**
         * onClick casts the stored callback to this type when the right button is clicked, so
         * SHOW_YES_AND_NO needs a TwoButtonCallback.
         */
        void doRightClick();
    }


    /**
     * 构造函数
     *
     * @param cxt 上下文
     */
    public CustomDialog(Context cxt)
    {
        m_cxt = cxt;
    }

    /**
     * 构造函数
     *
     *
     * @param cxt
     * @param layout
     */
    public CustomDialog(Context cxt, int layout)
    {
        m_cxt = cxt;
        // A layout passed here replaces the default one in Init and must contain the same view ids
        // that initView looks up.
        m_layt = layout;
    }

    /**
     * 初始化数据
     */
    @SuppressLint("InflateParams")
    public void Init()
    {
        // 初始化Dialog
        m_dialog = new Dialog(m_cxt, R.style.Dialog);
        // 初始化布局
        if(m_layt == -1)m_layt = R.layout.ui_custom_dialog;

        // Inflated without a parent, so the params passed to addContentView below set its size:
        // full width, with height wrapped to content.
        View dailogView        = LayoutInflater.from(m_cxt).inflate(m_layt, null);
        initView(dailogView);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,             // 宽
                ViewGroup.LayoutParams.WRAP_CONTENT);           // 高

        m_dialog.addContentView(dailogView, params);            // 添加dialog布局

    }

    /**
     * 初始化View 数据
     *
     * @param view Dailog布局模板
     */
    private void initView(View view)
    {
        // The layout must provide all five ids, and the two button views must exist for the
        // listener calls below.
        m_title                 = (TextView) view.findViewById(R.id.custom_title_tv);
        m_msg                   = (TextView) view.findViewById(R.id.custom_msg_tv);

        m_left_tv               = (TextView) view.findViewById(R.id.custom_left_tv);
        m_right_tv              = (TextView) view.findViewById(R.id.custom_right_tv);
        m_bottom_layt           = view.findViewById(R.id.bottom_layt);

        // Both buttons share this object as listener, and onClick tells them apart by view id.
        m_right_tv.setOnClickListener(this);
        m_left_tv.setOnClickListener(this);
    }


    /**
     * 初始化标题
     *
     * @param title
     */
    public void setTitle(String title)
    {
        // Only valid after Init, since m_title is looked up there; the same holds for setMsg and
        // m_msg.
        m_sTitle                = title;
        m_title.setText(m_sTitle);
    }

    /**
     * 初始化信息
     *
     * @param msg
     */
    public void setMsg(String msg)
    {
        m_sMsg                  = msg;
        m_msg.setText(m_sMsg);
    }

    /**
     * 初始化点击按钮的事件回调
     *
     * @param clickType     初始化点击事件的类型
     *
     * @param callback      回调接口
     */
    public void setClickListener(int clickType, Callback callback)
    {
        // The view update happens before the callback is stored, and both need Init to have run.
        m_nClickType = clickType;
        doHiddenbottomView(m_nClickType);       // 隐藏按钮View
        m_callback = callback;
    }

    /**
     * 隐藏不需要显示的按钮View
     * @param clickType
     */
    private void doHiddenbottomView(int clickType)
    {
        // An unknown clickType leaves every visibility unchanged but is still kept in
        // m_nClickType.
        switch (clickType)
        {
            case SHOW_NO_ALL:
                m_bottom_layt.setVisibility(View.GONE);
                break;
            case SHOW_ONLY_YES:
                m_bottom_layt.setVisibility(View.VISIBLE);
                m_right_tv.setVisibility(View.GONE);
                m_left_tv.setVisibility(View.VISIBLE);
                break;
            case SHOW_YES_AND_NO:
                m_bottom_layt.setVisibility(View.VISIBLE);
                m_right_tv.setVisibility(View.VISIBLE);
                m_left_tv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 显示
     */
    public void doShow()
    {
        m_dialog.show();
    }

    /**
     * 关闭
     */
    public void doCancel()
    {
        m_dialog.cancel();
    }

    /**
     * 按钮点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v)
    {
        // With no setClickListener call, m_callback is null, so a callback must be set before a
        // button can be clicked.
        switch (v.getId())
        {
            case R.id.custom_left_tv:
                m_callback.doLeftClick();
                break;
            case R.id.custom_right_tv:
                ((TwoButtonCallback)m_callback).doRightClick();
                break;
            default:break;
        }

    }
}
