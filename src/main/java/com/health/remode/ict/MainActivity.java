/*
 * Sets the activity layout when created and inflates an options menu into the action bar.
 */
package com.health.remode.ict;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnenor.gaitboter.ZkScanner;
import com.alnenor.gaitboter.ZkhcBle;

import java.util.List;

import lib.frame.R;

public class MainActivity extends AppCompatActivity {

    private TextView mMessage;
    /**
     * Static, so the adapter and scanner fields are shared by every instance of this activity.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothLeScanner mBluetoothScanner;
    private ZkhcBle<BleDevice> workDevice;
    private String selectedName;
    private String selectedAddress;
    private boolean mChecked;
    private ArrayAdapter scanAdapter;
    private List<String> scanName;
    private List<String> selectDevice;
    private List<String> scanResult;
    private List<String> scanDevice;
    private EditText mText;
    private Button mSend, mRead, mStop;
    /**
     * Seven placement names: left and right pairs for Yard, Calf and Thigh, then a single Hip.
     */
    private static final String[] SIGNATURE={"L_Yard", "R_Yard"
            , "L_Calf", "R_Calf"
            , "L_Thigh", "R_Thigh"
            , "Hip"};
    private static final int SELECT_FILE_REQ = 1;
    // 设备组合
    private BleDevice leftDevice;
    private BleDevice rightDevice;
    // 扫描回调
    private ZkScanner mScanCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id comes from the lib.frame R class, while the menu uses the
        // com.health.remode.play R class, so each resource must exist in its own package.
        setContentView(R.layout.activity_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.health.remode.play.R.menu.ota, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

}
