/*
 * Lifecycle hooks that WebContainer forwards to each child page implementing them.
 */
package cn.uc.paysdk.core.ui.view;

/**
 * 支付界面中的一页，随Activity生命周期暂停、恢复和释放
 */
public interface PayPage {
    void release();

    void resume();

    void pause();
}
