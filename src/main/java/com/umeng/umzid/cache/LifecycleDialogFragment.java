package com.umeng.umzid.cache;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solmetec.mkzhd.R;

/**
 * Dialog fragment that reports its lifecycle as ys events on a subject and tells a DismissListener
 * when it is dismissed.
 */
public class LifecycleDialogFragment extends DialogFragment {
    private DismissListener listener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told after the framework has done its own dismiss handling.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from showing, such as one thrown after state is saved, is swallowed, so
        // the dialog may silently not appear.
        try {
            super.show(manager, tag);
        } catch (Exception ignored) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        applyWindowStyle(dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Window setup is read from the fragment arguments: "animation", "x", "y", "width", "height"
     * and "gravity", each with a default when it is absent or when there are no arguments.
     */
    protected void applyWindowStyle(Dialog dialog) {
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setWindowAnimations(getArguments() != null && getArguments().containsKey("animation") ?
                    getArguments().getInt("animation") : R.style.mkz_ani_push_top);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            WindowManager.LayoutParams params = window.getAttributes();
            params.x = getArguments() == null ? 0 : getArguments().getInt("x");
            params.y = getArguments() == null ? 0 : getArguments().getInt("y");
            // The host activity's decor view height is used, so the default height is only
            // meaningful once that view has been laid out.
            int contentHeight = getActivity().getWindow().getDecorView().getHeight();
            params.width = (getArguments() == null || !getArguments().containsKey("width")) ? WindowManager.LayoutParams.MATCH_PARENT : getArguments().getInt("width");
            // With no "height" argument the height is the smaller of the room below y and 60% of
            // the decor height, e.g. height 1000 and y 500 gives min(500, 600) = 500.
            params.height = (getArguments() == null || !getArguments().containsKey("height")) ? Math.min(contentHeight - params.y, (int) (contentHeight * 0.6f)) : getArguments().getInt("height");
            // Without a "gravity" argument, x and y are offsets from the top-start corner.
            params.gravity = (getArguments() == null || !getArguments().containsKey("gravity")) ? Gravity.START | Gravity.TOP : getArguments().getInt("gravity");

            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The dim amount only takes effect because FLAG_DIM_BEHIND is added just above.
            params.dimAmount = 0.6f;
            window.setAttributes(params);
        }
    }

    /**
     * Receives one ys event per lifecycle callback below, in callback order.
     */
    private final ayh<ys> lifecycleSubject = ayh.m();

    public final asq<ys> lifecycleObservable() {
        return lifecycleSubject.e();
    }

    public final <T> yn<T> bindUntilEvent(ys event) {
        return yo.a(lifecycleSubject, event);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifecycleSubject.a(ys.ATTACH);
        // The parent fragment is checked first, then the target fragment, then the host context;
        // the first that implements DismissListener wins.
        if (getParentFragment() instanceof DismissListener) {
            listener = (DismissListener) getParentFragment();
        } else if (getTargetFragment() instanceof DismissListener) {
            listener = (DismissListener) getTargetFragment();
        } else if (context instanceof DismissListener) {
            listener = (DismissListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.a(ys.CREATE);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MkzToolBarStyle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.a(ys.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.a(ys.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.a(ys.RESUME);
    }

    @Override
    public void onPause() {
        // Events for the closing half of the lifecycle are emitted before the super call, so
        // subscribers see them while the fragment is still in that state.
        lifecycleSubject.a(ys.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.a(ys.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.a(ys.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.a(ys.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.a(ys.DETACH);
        super.onDetach();
    }

    /**
     * Holds back items until the dialog is started and ends the stream at DESTROY.
     */
    public <T> asq.c<T, T> lifecycleTransformer() {
        // Each item is paired with the latest lifecycle event. If that event lies from START up to
        // but not including STOP, the item passes at once; otherwise it waits for the next START.
        return new asq.c<T, T>() {
            @Override
            public asq<T> a(asq<T> observable) {
                // This is a shared view of the lifecycle stream, used both for pairing and for
                // waiting on START.
                final asq<ys> lifecycle = lifecycleObservable().j();
                return observable
                        .a(ata.a())
                        .a(lifecycle, new atp<T, ys, Pair<T, ys>>() {

                            @Override
                            public Pair<T, ys> a(T result, ys lifecycleEvent) {
                                return new Pair<>(result, lifecycleEvent);
                            }
                        })
                        .b(new ato<Pair<T, ys>, asq<ys>>() {
                            @Override
                            public asq<ys> a(Pair<T, ys> pair) {
                                // The check relies on the declaration order of ys constants, so
                                // reordering them changes which events count as started.
                                if (pair.second.compareTo(ys.START) >= 0 && pair.second.compareTo(ys.STOP) < 0) {
                                    return asq.b(ys.START);
                                } else {
                                    return lifecycle.c(new ato<ys, Boolean>() {
                                        @Override
                                        public Boolean a(ys lifecycleEvent) {
                                            return lifecycleEvent == ys.START;
                                        }
                                    }).b(1);
                                }
                            }
                        })
                        .e(new ato<Pair<T, ys>, T>() {
                            @Override
                            public T a(Pair<T, ys> pair) {
                                return pair.first;
                            }
                        })
                        .a(LifecycleDialogFragment.this.<T>bindUntilEvent(ys.DESTROY));
            }
        };
    }

    /**
     * Implemented by the parent fragment, target fragment or activity to hear about dismissal.
     */
    public interface DismissListener {
        void onDialogDismissed();
    }
}
