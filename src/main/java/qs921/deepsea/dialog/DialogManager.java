/*
 * A lazily created singleton keeps a stack of the open BaseDialog instances. It opens a dialog by
 * calling its public (Context) constructor, so creating the instance is what shows it.
 * startDialogViewWithViewName first resolves a class name. When it is called off the main thread,
 * it posts the opening to the main looper.
 */
package qs921.deepsea.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

import qs921.deepsea.util.Logger;
import sdk.deepsea.base.BaseDialog;

/**
 * 管理SDK的对话框：记录当前打开的对话框（后打开的在栈顶），按类或类名打开对话框
 */
public class DialogManager {

    /**
     * Created on the first getInstance call, which is synchronized so two threads cannot each
     * build an instance.
     */
    private static DialogManager instance;

    /**
     * Stack extends the synchronized Vector, so each single push or remove is thread-safe.
     */
    private final Stack<BaseDialog> dialogStack = new Stack<BaseDialog>();

    private DialogManager() {
    }

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * 压入一层dialog（BaseDialog创建时调用）
     */
    public void pushOneDialogView(BaseDialog dialog) {
        dialogStack.push(dialog);
    }

    /**
     * 退出一层dialog（BaseDialog关闭时调用）；不在栈中时不做任何事
     */
    public void popOneDialogView(BaseDialog dialog) {
        // remove() drops the matching entry wherever it is in the stack, not only the top, so
        // dialogs can close in any order.
        dialogStack.remove(dialog);
    }

    /**
     * 通过对话框的(Context)构造方法创建并显示它
     */
    public void startDialogView(Context context, Class<? extends BaseDialog> dialogClass) {
        try {
            // The new instance is not kept here; showing it and putting it on the stack are left
            // to the dialog itself.
            dialogClass.getConstructor(Context.class).newInstance(context);
        } catch (InvocationTargetException e) {
            // 对话框自身构造时出错，原样抛出
            Throwable cause = e.getCause();
            // Unchecked causes keep their own type; a checked cause is wrapped in a
            // RuntimeException.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            // A missing or non-public constructor, or an abstract class, ends up here as an
            // IllegalArgumentException naming the class.
            throw new IllegalArgumentException(dialogClass.getName() + " has no public (Context) constructor", e);
        }
    }

    /**
     * 按完整类名打开对话框（H5页面调用，可能不在主线程）；类名不是对话框时只记录日志
     */
    public void startDialogViewWithViewName(final Context context, String className) {
        final Class<? extends BaseDialog> dialogClass;
        try {
            // asSubclass throws ClassCastException for a class that exists but is not a
            // BaseDialog, so that case is logged like an unknown name.
            dialogClass = Class.forName(className).asSubclass(BaseDialog.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            Logger.e("startDialogViewWithViewName: no dialog named " + className);
            return;
        }
        // Dialogs are created on the main thread; from any other thread the call is posted and
        // runs later, so its exceptions no longer reach this caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startDialogView(context, dialogClass);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startDialogView(context, dialogClass);
                }
            });
        }
    }
}
