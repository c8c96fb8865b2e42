/*
 * Implements BluetoothService.OnBluetoothEventCallback with empty bodies, so a subclass overrides
 * only the events it handles and every other event is silently ignored.
 */
package com.norteza.homebridge.teacher.bluetooth;

/**
 * @className: SimpleBluetoothEventCallBack
 */
public class SimpleBluetoothEventCallBack implements BluetoothService.OnBluetoothEventCallback {
    /**
     * Registration events are dropped by default; a subclass needing the date, student and teacher
     * ids or the in/out flag must override this.
     */
    @Override
    public void onRegister(String date, int studentId, int teacherId, boolean isIn) {

    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onReadTeacher(int teacherId) {

    }

    @Override
    public void onReadStudent(int studentId) {

    }

    @Override
    public void onReadFlower(String date, int studentId, int teacherId, int type) {
    }

    @Override
    public void onCheckVoice(boolean active) {

    }

    /**
     * State changes arrive as bare int codes and are discarded unless a subclass overrides this.
     */
    @Override
    public void onStateChange(int state) {

    }

    @Override
    public void onDeviceName(String deviceName) {

    }

    @Override
    public void onToast(String message) {

    }

    @Override
    public void onDataWrite(byte[] value) {

    }

    @Override
    public void onGetElectricity(int electricity) {

    }

    @Override
    public void onGetCacheFlower(int flowerCount) {

    }
}
