/*
 * Dispatches messages by their what code on this Handler's thread, turning BLE events from
 * BluetoothLEUtils into calls on the static listener and into actions on the utility object and
 * the adapter. Status 17 starts the write thread, with isRun making sure it starts only once while
 * the status stays at 17. Code 21 stores the device address and opens the GATT connection. Code 20
 * disconnects with 18 if the status has not reached 17 by the time it arrives.
 */
package com.belnezo.spoz.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnezo.spoz.library.MyVariable;

public class BluetoothLEHandler extends Handler {
	private static final String TAG = BluetoothLEHandler.class.getSimpleName();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLEUtils bluetooth;
	private String macAddress;
	/**
	 * Set when the write thread is started at status 17, and cleared by any other status so that a
	 * later return to 17 starts it again.
	 */
	private boolean isRun=false;


	public BluetoothLEHandler(BluetoothLEUtils bluetooth , BluetoothAdapter mBluetoothAdapter) {
		this.bluetooth=bluetooth;
		this.mBluetoothAdapter=mBluetoothAdapter;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch(msg.what){
			case 1:{	//更新藍牙狀態
				if(MyVariable.deBugMode) Log.i(TAG, "更新藍牙狀態 device adress = "+msg.obj);
				if(MyVariable.deBugMode) Log.i(TAG, "mCurrentStatus = "+bluetooth.mCurrentStatus);
				if(BluetoothLEUtils.mOnIMBluetoothLEListener != null)
					BluetoothLEUtils.mOnIMBluetoothLEListener.connectionStatus(bluetooth.mCurrentStatus,(String) msg.obj);

				// 狀態 17 時啟動寫入執行緒
				if(bluetooth.mCurrentStatus == 17 && !isRun){
					isRun=true;
					bluetooth.onWriteThreadStart(this);
				}else if(bluetooth.mCurrentStatus != 17){
					isRun=false;
				}

				break;
			}
			case 2:{	//BLE傳回的資料

				if(MyVariable.deBugMode) Log.i(TAG, "CALLBACK_RESULT message.obj=" + msg.obj);
				if(MyVariable.deBugMode) Log.i(TAG, "bluetooth = "+bluetooth+",size = "+bluetooth.getCommArraySize());
				if(BluetoothLEUtils.mOnIMBluetoothLEListener != null)
					BluetoothLEUtils.mOnIMBluetoothLEListener.dataResult((String)msg.obj , bluetooth);


				break;
			}
			case 3:{
				if(BluetoothLEUtils.mOnIMBluetoothLEListener != null) {
					Bundle bundle = msg.getData();
					BluetoothLEUtils.mOnIMBluetoothLEListener.scanResult(bundle.getString("address"),bundle.getString("name"),bundle.getInt("rssi"),bundle.getByteArray("scanRecord"));
				}
				break;
			}

			case 4:{	//停止掃描
				bluetooth.isScanning = false;

				if(mBluetoothAdapter != null){
					mBluetoothAdapter.stopLeScan(bluetooth.setLeScanCallback());
				}
				if(BluetoothLEUtils.mOnIMBluetoothLEListener != null)
					BluetoothLEUtils.mOnIMBluetoothLEListener.connectionStatus(msg.what ,bluetooth.getMacAddress() );
				break;
			}
			case 6:{	//繼續掃描

				// If scanning was stopped in the meantime, such as by case 4, a pending resume
				// message does nothing.
				if( !bluetooth.isScanning ) return;

				bluetooth.startLEScan(msg.arg1 , true);
				if(BluetoothLEUtils.mOnIMBluetoothLEListener != null)
					BluetoothLEUtils.mOnIMBluetoothLEListener.connectionStatus(4 ,bluetooth.getMacAddress() );

				break;
			}
			case 20:{	//連線超時

				// A connection that reached 17 before the timeout arrives is left untouched.
				if( bluetooth.mCurrentStatus != 17 ){
					if(MyVariable.deBugMode) Log.i(TAG, "1112 連線超時 device adress = "+macAddress);
					bluetooth.disconnect(18);
				}
				break;
			}
			case 21:{	//創建連線

				if(MyVariable.deBugMode) Log.i(TAG, "step2: 正在創建 device adress = "+((BluetoothDevice)msg.obj).getAddress());
				// Kept only so the timeout log in case 20 can name the device.
				macAddress = ((BluetoothDevice)msg.obj).getAddress();
				bluetooth.mCurrentStatus = 21;
				// Passes false for autoConnect, so this is a direct connection attempt, and the
				// returned gatt goes to bluetooth.
				bluetooth.addBluetoothGatt(((BluetoothDevice)msg.obj).connectGatt(bluetooth.getContext(), false, bluetooth.setLeGattCallback()));
				break;
			}

		} 

	}
}
