/*
 * Fragment that shows the shared device list held in AppDevices.allDeviceList, with a device count
 * or an empty-list message. A refresh, started by a swipe or by the sync menu item, shows a
 * spinner and an animation, checks internet access, then sends an RSTR request through a
 * SocketHandler. The reply's Devices array is stored through DBHelper, read back into the static
 * list and shown again by initialize. The swipe layout's refreshing state doubles as a busy flag
 * that blocks menu actions and device clicks until a reply, a failure or a missing connection ends
 * it.
 */
package com.pelbero.remobackup.uiClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelbero.remobackup.R;
import com.pelbero.remobackup.adapter.AllDeviceAdapter;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.IItemClickListener;
import com.pelbero.remobackup.helper.internet_connectivity.CheckConnectivity;
import com.pelbero.remobackup.helper.internet_connectivity.IConnectivityCallBack;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.io.IOException;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * <p>
 * Lists all devices and reloads the device list from the server on refresh.
 */
public class AppAllDevices extends Fragment implements IItemClickListener, IWSSCommunicationCallBack,
        SwipeRefreshLayout.OnRefreshListener, IConnectivityCallBack {

    private RecyclerView rvDeviceList;
    private LinearLayout llNoDeviceMessage;
    private TextView tvDevicesCount;
    private TableRow trCaption;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Animated logo that is made visible when a refresh starts and hidden when it ends.
     */
    private GifImageView gifImageView;
    private AppUtility utility;
    private AppPreference preference;
    private DBHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_devices, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvDeviceList = view.findViewById(R.id.rv_all_device);
        tvDevicesCount = view.findViewById(R.id.tv_all_device_count);
        llNoDeviceMessage = view.findViewById(R.id.ll_no_device_message);
        trCaption = view.findViewById(R.id.tr_caption);

        gifImageView = view.findViewById(R.id.gif_view);
        // A failed GIF load is only logged, leaving the view without an image.
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.animation_logo_light_grey);
            gifImageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.app_blue));
        swipeRefreshLayout.setOnRefreshListener(this);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so initialize finds every view already bound. The helpers
        // built here are needed by initialize, the menu, clicks and callbacks.
        super.onActivityCreated(savedInstanceState);
        utility = new AppUtility(getActivity());
        dbHelper = DBHelper.getInstance(getActivity());
        preference = new AppPreference(getActivity());
        setHasOptionsMenu(true);
        initialize();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_app_devices, menu);
        // Items are shown or hidden by position in menu_app_devices: the first and fifth are
        // visible, and the second to fourth are hidden.
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(false);
        menu.getItem(4).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a refresh runs, every item is ignored and false is returned. Otherwise the event
        // counts as handled for any item, including upload, which does nothing.
        if (swipeRefreshLayout.isRefreshing())
            return false;

        int itemId = item.getItemId();
        if (itemId == R.id.item_sync) {
            onRefresh();
        } else if (itemId == R.id.item_upload) {
            // nothing to do here
        } else if (itemId == R.id.item_settings) {
            // A failure to start AppSetting is logged and otherwise ignored.
            try {
                Intent intent = new Intent(getActivity(), AppSetting.class);
                utility.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Shows either the list or the empty message, based on the static list. The count subtracts 2
     * entries when COMPUTER_DEVICE_LIST has any, and 1 otherwise: for example, 6 entries show 4
     * with computers listed and 5 without. A null or empty list shows 0.
     */
    private void initialize() {
        if (AppDevices.allDeviceList != null && AppDevices.allDeviceList.size() != 0) {
            llNoDeviceMessage.setVisibility(View.GONE);
            rvDeviceList.setVisibility(View.VISIBLE);
            trCaption.setVisibility(View.VISIBLE);
            if (AppConstant.COMPUTER_DEVICE_LIST.size() != 0)
                tvDevicesCount.setText(String.valueOf(AppDevices.allDeviceList.size() - 2));
            else
                tvDevicesCount.setText(String.valueOf(AppDevices.allDeviceList.size() - 1));
            setRvProperties();
        } else {
            llNoDeviceMessage.setVisibility(View.VISIBLE);
            rvDeviceList.setVisibility(View.GONE);
            trCaption.setVisibility(View.GONE);
            tvDevicesCount.setText(String.valueOf(0));
        }
    }

    private void setRvProperties() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvDeviceList.setLayoutManager(layoutManager);
        // Each refresh comes here again, so the listener of the previous pass is removed first.
        rvDeviceList.clearOnScrollListeners();
        rvDeviceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first item is fully visible, so a
                // downward drag lower in the list scrolls it instead of refreshing.
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        setAdapter();
    }

    private void setAdapter() {
        // A new adapter is built over the current static list on every pass through initialize.
        final AllDeviceAdapter adapter = new AllDeviceAdapter(getActivity(), this, AppDevices.allDeviceList);
        rvDeviceList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(Object view, int position, String deviceUniqueId, Object deviceName) {
        // Clicks are ignored during a refresh. The three flags mark the all-devices path, which
        // AppAfterCompleteBackup reads to send its logo click back to the AppAllDevice page.
        if(!swipeRefreshLayout.isRefreshing()) {
            AppConstant.DEVICE_PROCESS = false;
            AppConstant.SYNC_PROCESS = false;
            AppConstant.ALL_DEVICE_PROCESS = true;
            Intent intent = new Intent(getActivity(), IndividualDeviceDetails.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The adapter passes the device id as deviceUniqueId and the device name as deviceName.
            intent.putExtra("DeviceUniqueId", deviceUniqueId);
            intent.putExtra("DeviceName", (String) deviceName);
            utility.startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is set here because the sync menu item calls this method directly, so it
        // shows the same busy state as a swipe. The Normal tag reaches connectionCallBack as data.
        swipeRefreshLayout.setRefreshing(true);
        gifImageView.setVisibility(View.VISIBLE);
        CheckConnectivity.isInternetConnected(getActivity(), this, "Normal");
    }

    @Override
    public void wssCallBack(final int responseCode, final String response, final Object message, Object status) {
        // The socket reply may come off the main thread, so all view work is posted to the UI
        // thread. A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    gifImageView.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    if (response != null) {
                        // An empty JSON object, a missing RSTR object and any exception thrown
                        // while handling the reply all end in wrongResponse, which keeps the
                        // stored devices.
                        if (!response.equals("{}")) {
                            JSONObject commobj = utility.stringToJSONObject(response);
                            if (commobj.optJSONObject("RSTR") != null) {
                                // An empty RSTR object is refused like a missing one, so the
                                // stored devices are kept.
                                if (commobj.optJSONObject("RSTR").length() != 0) {
                                    // The Devices array is written to the database and the list is
                                    // then read back from it, so the screen shows what DBHelper
                                    // holds rather than the raw reply.
                                    dbHelper.insertAppRestoreDetails(commobj.optJSONObject("RSTR").optJSONArray("Devices"));
                                    AppDevices.allDeviceList = dbHelper.getAllDeviceList();
                                    initialize();
                                } else
                                    wrongResponse();
                            } else
                                wrongResponse();
                        } else
                            wrongResponse();
                    } else {
                        // With no response, the spinner and any progress dialog are cleared and
                        // the message object's text is shown as a toast.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                utility.dismissProgressDialog();
                                Toast.makeText(getActivity(), message.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    wrongResponse();
                }
            }
        });

    }

    /**
     * called while live fragment destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * called when the server response is empty, unusable or fails to parse
     */
    private void wrongResponse() {
        // Only clears the spinner and any progress dialog; the list, the count and the other views
        // keep their previous state.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                utility.dismissProgressDialog();
            }
        });
    }

    /**
     * receives the internet connectivity result and requests the device list when connected
     *
     * @param connected -status of internet connectivity status
     * @param data      - specialTag reference of request
     */
    @Override
    public void connectionCallBack(Boolean connected, Object data) {
        // When connected, the RSTR communication JSON goes to a new SocketHandler with this
        // fragment as its callback, and its replies arrive in wssCallBack; data is not read.
        if (connected) {
            new SocketHandler(utility.getCommunicationJSON("RSTR"), getActivity(), this);
        } else {
            // Without a connection the refresh ends here: the spinner and animation are cleared
            // and the no-internet message is shown.
            swipeRefreshLayout.setRefreshing(false);
            gifImageView.setVisibility(View.GONE);
            utility.showSnackBar(swipeRefreshLayout, AppConstant.NO_INTERNET_MESSAGE);
        }
    }

}
