/*
 * Shows the user's registered scales in a swipeable list and keeps that list in step with the
 * server through an event bus. onActivityCreated wires the adapter, swipe helper and
 * pull-to-refresh control, then starts a fetch whose result arrives later in onScalesReceived,
 * which rebuilds the rows or shows the empty view or a no-network dialog. Swiping a scale row
 * removes it locally at once and, unless Undo is tapped, asks the API to unregister it. The
 * resulting ScaleUnregistered event starts a new fetch. Bus events reach the fragment only between
 * onAttach and onDetach, and the add button opens the first registration step.
 */
package com.lornerel.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.lornerel.HBApplication;
import com.lornerel.R;
import com.lornerel.dao.Scale;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.scale.ScaleUnregistered;
import com.lornerel.event.data.scale.ScalesReceived;
import com.lornerel.ui.adapter.ScaleAdapter;
import com.lornerel.ui.dialog.HBAlertDialogFragment;
import com.lornerel.util.DeviceUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.widget.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.LinkedList;
import java.util.List;

public class SCPListFragment extends Fragment
    implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Fully qualified class name, exposed for use as a fragment transaction tag.
     */
    public static final String TAG = SCPListFragment.class.getName();

    /**
     * This field and the three below are set by ButterKnife.bind in onViewCreated and are null
     * before that, so they must not be used in earlier lifecycle calls.
     */
    @BindView(android.R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    FrameLayout mEmptyView;
    @BindView(R.id.scp_empty_body)
    TextView mEmptyViewBodyLb;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Created only when null in onActivityCreated, so a re-created view reattaches the same
     * adapter and rows instead of starting from an empty one.
     */
    private ScaleAdapter mAdapter;

    /**
     * Built in onActivityCreated around mSwipeCallback and attached to the current RecyclerView.
     */
    private ItemTouchHelper mTouchHelper;
    /**
     * Swipe-only callback: drag flags of 0 disable moving and LEFT is the only swipe direction.
     * Each draw, select and clear hook passes the row's scale sui view to the default UI util
     * instead of the whole item view, so only that inner view slides. Every cast assumes the
     * holder is a ScaleAdapter.EntryViewHolder.
     */
    private ItemTouchHelper.Callback mSwipeCallback = new ItemTouchHelper.SimpleCallback(0,
        ItemTouchHelper.LEFT)
    {
        @Override
        // Called by the ItemTouchHelper when the user interaction with an element is over and it
        // also completed its animation.
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            // Resets the offset applied to the scale sui view during the swipe, so a reused holder
            // does not keep a shifted inner view.
            getDefaultUIUtil().clearView(
                ((ScaleAdapter.EntryViewHolder) viewHolder).getScaleSui());
        }

        @Override
        // Draws only the scale sui view of the row while it is moved.
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder
                                    viewHolder, float dX, float dY, int actionState,
                                boolean isCurrentlyActive)
        {
            // Moves only the inner view by dX, leaving the rest of the row in place behind it.
            getDefaultUIUtil().onDraw(c, recyclerView,
                ((ScaleAdapter.EntryViewHolder) viewHolder).getScaleSui(), dX, dY, actionState,
                isCurrentlyActive);
        }

        @Override
        public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView
            .ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
        {
            // Same forwarding as onChildDraw for the overlay pass, so both passes act on the same
            // inner view.
            getDefaultUIUtil().onDrawOver(c, recyclerView,
                ((ScaleAdapter.EntryViewHolder) viewHolder).getScaleSui(), dX, dY, actionState,
                isCurrentlyActive);
        }

        @Override
        // Callback triggered when a view holder is selected.
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
        {
            // ItemTouchHelper passes a null holder when the gesture ends, so the guard avoids
            // casting null.
            if (viewHolder != null)
            {
                getDefaultUIUtil().onSelected(
                    ((ScaleAdapter.EntryViewHolder) viewHolder).getScaleSui());
            }
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            // Only scale rows can be swiped away.
            if (viewHolder.getItemViewType() != ScaleAdapter.TYPE_SCP_ROW)
            {
                // Returning 0 disables swiping for the add row (TYPE_HEADER) and the separator
                // row (TYPE_FOOTER) built in onScalesReceived.
                return 0;
            }

            // For scale rows this yields the LEFT direction given to the SimpleCallback
            // constructor.
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder
            viewHolder, final RecyclerView.ViewHolder target)
        {
            // Drag flags are 0, so no drag ever starts and this reorder hook only has to refuse.
            return false;
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction)
        {
            // Position and entry are captured before removal so Undo can reinsert the same entry
            // at the same index; swiping the scale at position 2 removes it there and Undo adds it
            // back at 2.
            final int position = viewHolder.getAdapterPosition();
            final ScaleAdapter.Entry entry = mAdapter.getItem(position);
            mAdapter.remove(position);
            mAdapter.notifyItemRemoved(position);

            // The Snackbar is anchored to the swiped row's view and stays up for the long duration
            // before being dismissed on its own.
            Snackbar.make(viewHolder.itemView, R.string.scp_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        mAdapter.add(position, entry);
                    }
                })
                .setCallback(new Snackbar.Callback()
                {
                    @Override
                    public void onDismissed(final Snackbar snackbar, final int event)
                    {
                        super.onDismissed(snackbar, event);

                        // Every dismissal but Undo's unregisters the scale on the server (a
                        // second swipe dismisses the first Snackbar as consecutive).
                        if (event != Snackbar.Callback.DISMISS_EVENT_ACTION)
                        {
                            // The spinner stays on while the unregister call runs;
                            // onScalesReceived turns it off once the fetch started by
                            // onScaleUnregistered returns.
                            mSwipeRefreshLayout.setRefreshing(true);
                            final Scale scale = entry.getScale();
                            HBApplication.getAPI().unregisterScale(scale.getSuid());
                        }
                    }
                }).show();
        }
    };

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static final SCPListFragment newInstance()
    {
        return new SCPListFragment();
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        // Paired with the unregister in onDetach; the @Subscribe methods below receive events only
        // while registered.
        HBEventBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_scp_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Binding here makes the views usable in onActivityCreated, which runs after this.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.connected_scales);
        HBAnalyticsUtil.logContentView("Smart Changing Pads");

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.persian_red, android.R.color.white,
            R.color.persian_red, android.R.color.white);

        // Keeps existing rows when the view is rebuilt.
        if (mAdapter == null)
        {
            mAdapter = new ScaleAdapter(getActivity(), getFragmentManager());
        }

        mRecyclerView.setAdapter(mAdapter);

        // Tells the RecyclerView that adapter changes do not alter its own size, which lets it
        // skip some layout passes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView
            .VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));

        // A new helper is made each time the view is built so it attaches to the current
        // RecyclerView.
        mTouchHelper = new ItemTouchHelper(mSwipeCallback);
        mTouchHelper.attachToRecyclerView(mRecyclerView);

        // The string is HTML; the movement method makes its links respond to taps.
        mEmptyViewBodyLb.setText(Html.fromHtml(getString(R.string.scp_empty_body_reg)));
        mEmptyViewBodyLb.setMovementMethod(LinkMovementMethod.getInstance());

        // Initial fetch; the result comes back through onScalesReceived.
        HBApplication.getAPI().fetchScales();

        // Posted instead of called directly, so the refresh indicator is switched on after the
        // view's pending layout pass.
        mSwipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        HBEventBus.getInstance().unregister(this);
    }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh already shows its own spinner; onScalesReceived turns it off when the
        // result arrives.
        HBApplication.getAPI().fetchScales();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onScalesReceived(final ScalesReceived event)
    {
        // Stops the spinner on every outcome, success or failure.
        mSwipeRefreshLayout.setRefreshing(false);

        // A failed fetch while the device is still connected shows no dialog; only the spinner
        // stops.
        if (event.didSucceed())
        {
            final List<Scale> scales = event.getScales();

            // No scales shows the empty view and hides the list; one or more scales does the
            // reverse.
            mEmptyView.setVisibility(scales.isEmpty() ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(scales.isEmpty() ? View.GONE : View.VISIBLE);

            if (scales.isEmpty() == false)
            {
                // List order is: the add row (TYPE_HEADER) first, then one TYPE_SCP_ROW row per
                // scale, then the separator (TYPE_FOOTER) last.
                final ScaleAdapter.Entry addEntry =
                    new ScaleAdapter.Entry(ScaleAdapter.TYPE_HEADER, null);
                final ScaleAdapter.Entry separator =
                    new ScaleAdapter.Entry(ScaleAdapter.TYPE_FOOTER, null);
                // With two scales the list ends up with four entries: add row, two scale rows,
                // then the separator.
                final LinkedList<ScaleAdapter.Entry> dataList = new LinkedList<>();

                dataList.add(addEntry);

                for (final Scale scale : scales)
                {
                    dataList.add(new ScaleAdapter.Entry(ScaleAdapter.TYPE_SCP_ROW, scale));
                }

                dataList.add(separator);

                mAdapter.addAll(dataList);
            }
        }
        else if (DeviceUtil.isConnectedOrConnecting(getActivity()) == false)
        {
            // Show the no network alert dialog.
            new HBAlertDialogFragment.Builder(R.string.oops_something_bad_happened,
                R.string.no_network_connection)
                .neutralBtnTextResId(android.R.string.ok)
                .positiveBtnTextResId(R.string.retry)
                .show(getFragmentManager(), HBAlertDialogFragment.TAG)
                .setListener(new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        // Neutral just closes the dialog. Retry shows the spinner and fetches
                        // again, and that result comes back into this method.
                        switch (which)
                        {
                        case DialogInterface.BUTTON_NEUTRAL:
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            mSwipeRefreshLayout.setRefreshing(true);
                            HBApplication.getAPI().fetchScales();
                            break;
                        default:
                            break;
                        }
                    }
                });
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onScaleUnregistered(final ScaleUnregistered event)
    {
        // The event's content is not checked, so every unregister result triggers a refetch that
        // shows the server's current list and stops the spinner started in onSwiped.
        HBApplication.getAPI().fetchScales();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.action_add)
    void onAddPadClicked()
    {
        // Replaces this fragment with step 1 in registration mode (false means not reconnecting).
        // The back stack entry lets Back return to the list.
        getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.fragment_slide_in_left,
                R.animator.fragment_slide_out_left, R.animator.fragment_slide_in_right,
                R.animator.fragment_slide_out_right)
            .replace(R.id.fragment_container, SCPRegistrationStep1Fragment.newInstance(false),
                SCPRegistrationStep1Fragment.TAG)
            .addToBackStack(SCPRegistrationStep1Fragment.TAG)
            .commit();
    }

}
