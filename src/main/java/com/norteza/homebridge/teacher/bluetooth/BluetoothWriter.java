/*
 * Turns strings and ints into bytes and forwards them to a BluetoothService; writeln adds the
 * service's delimiter, and write sends nothing while the service is null.
 */
package com.norteza.homebridge.teacher.bluetooth;

public class BluetoothWriter {

    private final BluetoothService service;

    public BluetoothWriter(BluetoothService service) {
        this.service = service;
    }

    public void write(String data) {
        if (service!=null) {
            service.write(data.getBytes());
        }
    }

    public void write(int data) {
        // The int goes out as its decimal text, not a raw byte: 42 sends the characters "4" and
        // "2".
        write(data + "");
    }

    /**
     * Simula el funcionamiento de PrintWriter.println()
     */
    public void writeln(String data) {
        write(data + service.getCharacterDelimiter());
    }
}
