/*
 * Runs the link between the app's service and a controller over Bluetooth, an FTDI USB device or a
 * TCP socket, sending one request frame at a time and parsing every reply. run() polls the link
 * about every 10 ms. When idle it calls sendNextRequest, which picks the highest-priority pending
 * flag on SerwisAplikacji and builds the frame through sendFrame. Incoming bytes are assembled
 * into checksummed frames and passed to handleFrame while holding the SerwisAplikacji class lock.
 * handleFrame dispatches on the reply's service word, stores the decoded data in the service and
 * its controller, clears the flag that caused the request and raises numbered events. Because most
 * flags stay set until their reply arrives, an unanswered request is repeated on later cycles, and
 * the loop gives up after more than 100 requests without a valid reply.
 */
package com.dorvevel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.ftdi.j2xx.FT_Device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * This thread runs during a connection with a remote device. It handles all
 * incoming and outgoing transmissions.
 */
/**
 * Klasa watku polaczenia urzadzenia mobilnego bez centralki i centralki.
 * Odpowiedzialna jest za komunikacja z urzadzeniem mobilnym.
 */
class ConnectionThread extends Thread {
    /**
     * Shared application service. Every request flag, decoded table, setting and event goes
     * through it, and handleFrame changes it while holding the SerwisAplikacji class lock.
     */
    final SerwisAplikacji service;
    /**
     * Non-null only when the Bluetooth constructor built this object. cancel closes it when the
     * service reports a Bluetooth connection.
     */
    private final BluetoothSocket btSocket;
    /**
     * Non-null only when the FTDI constructor built this object. For that link every read, write,
     * queue check and open check goes through it instead of the streams.
     */
    private final FT_Device ftdiDevice;
    /**
     * Used for Bluetooth and Wi-Fi only and null for FTDI. The stream paths are chosen by the
     * service's connection type at call time, so that type must match the constructor that was
     * used.
     */
    private InputStream inStream;
    /**
     * Output side of the Bluetooth or Wi-Fi link. writeToDevice uses it only while the service
     * reports one of those two connection types.
     */
    private OutputStream outStream;
    /**
     * Single transmit buffer shared by every send method. Callers write the payload from index 6
     * and sendFrame then fills the 6-byte header and the checksum, so two frames must never be
     * built in it at the same time.
     */
    private byte[] txBuffer = new byte[1024];
    /**
     * Copy of the first 255 bytes of the latest live frame. It is handed to the service handler
     * with code 5 after parsing, and with code 44 after a module info reply.
     */
    private byte[] frameCopy = new byte[256];
    /**
     * Scratch copy of OBD data for service.handleObdData, filled both from the live frame's OBD
     * block and from module OBD frames. Its 512-byte size caps how much is copied.
     */
    private byte[] dataBuffer = new byte[512];
    /**
     * Holds the payload of the OBD module info reply, so the fields below can be indexed from 0
     * instead of from 6.
     */
    private byte[] infoBuffer = new byte[256];
    /**
     * Receives 512 bytes starting at payload offset 0 from a current-OBD-codes reply before they
     * go to decodeStoredCodes.
     */
    private byte[] storedCodesBuffer = new byte[512];
    /**
     * Receives 512 payload bytes from a pending-OBD-codes reply before they go to
     * decodePendingCodes.
     */
    private byte[] pendingCodesBuffer = new byte[512];

    /**
     * Assigned only by the Wi-Fi constructor. cancel and run skip their Wi-Fi checks while it is
     * null.
     */
    private Socket wifiSocket;

    /**
     * Konstruktor klasy dla polaczenia urzadzen bluetooth.
     * @param service
     * Serwis w kotorym dokonuje sie komunikacja.
     * @param socket
     * BluetoothSocket polaczenia bluetooth miedzy urzadzeniem mobilnym, a
     * centralka.
     */
    public ConnectionThread(SerwisAplikacji service, BluetoothSocket socket) {
        this.service = service;
        service.trace("WatekPolaczenia(BluetoothSocket socket)");

        ftdiDevice = null;
        btSocket = socket;
        wifiSocket = null;

        // Streams are fetched into locals and assigned afterwards. On IOException the message is
        // only logged and whichever stream was not obtained stays null. Unlike the Wi-Fi
        // constructor, this one does not call start(), so whoever creates the thread must start
        // it.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            service.log(e.getMessage());
        }

        inStream = tmpIn;
        outStream = tmpOut;
    }

    /**
     * Konstruktor klasy dla polaczenia urzadzen Ftdi.
     * @param service
     * Serwis w kotorym dokonuje sie komunikacja.
     * @param ftdiDevice
     * Obiekt polaczenia urzadzenia mobilnego z centralka przez Ftdi.
     */
    public ConnectionThread(SerwisAplikacji service, FT_Device ftdiDevice) {
        this.service = service;
        this.ftdiDevice = ftdiDevice;

        btSocket = null;
        wifiSocket = null;

        // Streams stay null because FTDI reads and writes go straight to ftdiDevice. The thread is
        // not started here either.
        inStream = null;
        outStream = null;
    }

    /**
     * Konstruktor klasy dla polaczenia urzadzen Wifi.
     * @param service
     * Serwis w kotorym dokonuje sie komunikacja.
     * @param serverName
     * Nazwa serwera ktoremu urzadzenie chce sie podlaczyc.
     * @param port
     * Numer portu do jakiego urzadzenie chce sie podlaczyc.
     */
    public ConnectionThread(SerwisAplikacji service, String serverName, int port) {
        this.service = service;
        service.log("WatekPolaczenia");

        ftdiDevice = null;
        btSocket = null;

        inStream = null;
        outStream = null;

        try {
            // Name lookup and the TCP connect run on the calling thread and block it until they
            // finish or throw.
            InetAddress serverAddr = InetAddress.getByName(serverName);

            wifiSocket = new Socket(serverAddr, port);

            // When the socket reports connected, the streams are taken and the thread starts
            // itself at once. Otherwise, and on any exception from lookup or connect, event 69 is
            // sent and cancel() is called, which also clears service.connectionThread if the close
            // succeeds.
            if (wifiSocket != null && wifiSocket.isConnected()) {
                inStream = wifiSocket.getInputStream();
                outStream = wifiSocket.getOutputStream();
                service.log("mmWifiSocket.isConnected");

                start();
            } else {
                service.log("WIFI Socket - brak po\u0142\u0105czenia");
                service.sendEvent(69);
                cancel();
            }
        } catch (Exception e) {
            service.log("WIFI Socket - b\u0142\u0105d utworzenia");
            service.sendEvent(69);
            cancel();
        }
    }

    /**
     * Metoda wysylajaca do centralki rozkaz wysylki ramki.
     * @param serviceId
     * Wskazuje do jakiego serwisu skierowana jest ramka.
     * @param serviceCommand
     * Wskazuje jakie polecenie wykona serwis.
     * @param commandSize
     * Rozmiar ramki do wyslania.
     */
    private void sendFrame(byte serviceId, byte serviceCommand, int commandSize) {
        // size covers the whole frame: 6 header bytes plus commandSize payload bytes that the
        // caller has already written from txBuffer[6]. For example, a one-parameter command gives
        // size 7. Only bit 8 of commandSize goes into the low bit of byte 1, because the random
        // part is masked with 0xfc, and byte 3 holds the low 8 bits. So commandSize 260 gives a
        // low bit of 1 in byte 1 and 4 in byte 3.
        int i, size = commandSize + 6;

        // start
        txBuffer[0] = (byte) 0x55;

        // losowy klucz oraz najstarszy bit dlugosci ramki
        txBuffer[1] = (byte) (((service.random.nextInt(256)) & 0xfc) + ((commandSize >> 8) & 0x01));

        // sprawdzenie sumy
        txBuffer[2] = 0;

        // drugi bajt dlugosci ramki
        txBuffer[3] = (byte) (commandSize);

        // rozkaz
        txBuffer[4] = serviceId;

        // podrozkaz
        txBuffer[5] = serviceCommand;

        // kodowanie danych dla rozkazow 0x04 i 0x05
        if ((txBuffer[4] == (byte) 0x04 || txBuffer[4] == (byte) 0x05) && txBuffer[5] != (byte) 255) {
            // Payloads of service 0x04, except sub-command 255, are chained. Each byte is XORed
            // with the previous plain byte, and the first one with the cipherTable entry picked by
            // the whole of byte 1, random key and length bit included. The receiver therefore
            // needs byte 1 unchanged to undo it, and the key differs on every frame.
            byte n = (byte) service.cipherTable[service.toUnsigned(txBuffer[1])];
            for (i = 6; i < size; ++i) {
                byte c = txBuffer[i];
                txBuffer[i] = (byte) (n ^ c);
                // n takes the plain byte, not the encoded one, so each output byte depends on the
                // previous input byte.
                n = c;
            }
        }

        // obliczenie sumy kontrolnej
        byte suma = 0;
        // The sum runs over the finished frame while byte 2 is still 0, so storing its two's
        // complement makes all bytes add to 0 modulo 256. For example, a sum of 0x37 stores 0xC9,
        // and 0x37 + 0xC9 = 0x100. run() accepts incoming frames by the same rule.
        for (i = 0; i < size; i++) {
            suma += txBuffer[i];
        }
        // wpisanie sumy kontrolnej
        txBuffer[2] = (byte) (~suma + 1);

        // Exactly size bytes are written. Bytes after them in txBuffer are leftovers from earlier
        // frames and are never sent.
        writeToDevice(txBuffer, size);
    }

    /**
     * Metoda wysylajaca do centralki rozkaz wysylki mapy.
     * @param byteFrom
     * Wskazuje od ktorego bajta tablicy wysylane sa dane.
     * @param byteCount
     * Liczba wysylanych bajtow.
     */
    private void sendMapBlock(int byteFrom, int byteCount) {
        // Four header bytes come before the data: the start index, then the count, each low byte
        // first. So sendMapBlock(15, 5) writes 15, 0, 5, 0 and then the values of settings 15 to
        // 19.
        txBuffer[6] = (byte) byteFrom;
        txBuffer[7] = (byte) (byteFrom >> 8);
        txBuffer[8] = (byte) byteCount;
        txBuffer[9] = (byte) (byteCount >> 8);

        // Each setting value is cut to its low byte. byteFrom + byteCount must stay inside the
        // settings list returned by the controller, because every index is read from it.
        List<ControllerSetting> lst = service.controller.getSettingsList();
        for (int i = 0; i < byteCount; ++i) {
            txBuffer[10 + i] = (byte) lst.get(byteFrom + i).getValue();
        }

        // Goes out as service 0x04, sub-command 0x8f, with payload byteCount + 4, so sendFrame
        // chain-encodes it. A full block of 256 settings gives payload 260, which sets the length
        // bit in byte 1. The single-setting write in sendNextRequest uses the same command and
        // header with a count of 1.
        sendFrame((byte) 0x04, (byte) 0x8f, byteCount + 4);
    }

    /**
     * Metoda przeslania rozkazu z jednym parametrem
     * @param serviceId
     * Id serwisu do ktorego adresowana jest ramka.
     * @param serviceCommand
     * Polecenie danego serwisu.
     * @param parameter1
     * Pierwszy parametr rozkazu (-1 - brak parametru).
     */
    private void sendCommand(int serviceId, int serviceCommand, int parameter1) {
        // The payload is either empty or one byte. -1 means no parameter, so a real value of -1
        // cannot be sent, and any other value is cut to its low byte: 300 goes out as 44.
        int parametersCount = 0;

        if (parameter1 != -1) {
            // jesli podano i wpisuje go do pozycji 6 ramki
            txBuffer[6] = (byte) parameter1;
            ++parametersCount;
        }

        sendFrame((byte) serviceId, (byte) serviceCommand, parametersCount);
    }


    /**
     * Metoda przeslania rozkazu z maksymalnie siedmioma parametrami.
     * Rozmiar danych wyznacza ostatni podany parametr.
     * @param serviceId
     * Id serwisu do ktorego adresowana jest ramka.
     * @param serviceCommand
     * Polecenie danego serwisu.
     * @param parameter1
     * Pierwszy parametr rozkazu (-1 - brak parametru), kolejne analogicznie.
     */
    private void sendCommandWithParams(int serviceId, int serviceCommand,
                                       int parameter1, int parameter2, int parameter3, int parameter4, int parameter5,
                                       int parameter6, int parameter7
    ) {
        // Each given parameter lands in its own slot from 6 to 12, and the payload length becomes
        // the position of the last one given. Pass -1 only for trailing parameters: a -1 in the
        // middle still lies inside the payload and carries whatever byte the previous frame left
        // in that slot. For example, (5, 0, 1, 0, 7, -1, -1) sends five bytes.
        int parametersCount = 0;

        if (parameter1 != -1) {
            txBuffer[6] = (byte) parameter1;
            parametersCount = 1;
        }

        if (parameter2 != -1) {
            txBuffer[7] = (byte) parameter2;
            parametersCount = 2;
        }

        if (parameter3 != -1) {
            txBuffer[8] = (byte) parameter3;
            parametersCount = 3;
        }

        if (parameter4 != -1) {
            txBuffer[9] = (byte) parameter4;
            parametersCount = 4;
        }

        if (parameter5 != -1) {
            txBuffer[10] = (byte) parameter5;
            parametersCount = 5;
        }

        if (parameter6 != -1) {
            txBuffer[11] = (byte) parameter6;
            parametersCount = 6;
        }

        if (parameter7 != -1) {
            txBuffer[12] = (byte) parameter7;
            parametersCount = 7;
        }

        sendFrame((byte) serviceId, (byte) serviceCommand, parametersCount);
    }

    /**
     * Metoda wysylajaca tablice (mapa, korekta) do centralki.
     * @param serviceCommand
     * Jakiego polecenia.
     * @param byteFrom
     * Skad bajty.
     * @param byteCount
     * Liczba wysylanych bajtow.
     * @param tMap
     * Tablica do wyslania.
     */
    private void sendMatrix(int serviceCommand, int byteFrom, int byteCount, int[][] tMap) {
        // The header has the same start and count layout as sendMapBlock. The data, however, is
        // always the full rows by columns grid from controller.info, whatever byteCount says, and
        // the payload size is also taken from the grid.
        txBuffer[6] = (byte) byteFrom;
        txBuffer[7] = (byte) (byteFrom >> 8);
        txBuffer[8] = (byte) byteCount;
        txBuffer[9] = (byte) (byteCount >> 8);

        int pos = 10;
        // Row-major copy starting at txBuffer[10]. tMap needs at least getRows() rows of
        // getColumns() entries each. A 16 by 16 grid gives payload 256 + 4 = 260.
        for (int i = 0; i < service.controller.info.getRows(); ++i) {
            for (int j = 0; j < service.controller.info.getColumns(); ++j) {
                txBuffer[pos++] = (byte) tMap[i][j];
            }
        }

        sendFrame((byte) 0x04, (byte) serviceCommand,
                service.controller.info.getRows() * service.controller.info.getColumns() + 4);
    }

    /**
     * Wazna metoda obslugujaca ramki wysylane do aplikacji z centralki.
     * @param array
     * Tablica bajtow do obslugi.
     */
    private void handleFrame(byte[] array) {
        // array is run()'s 1024-byte frameBuffer with a checksum-valid frame starting at index 0,
        // so the array.length checks below bound the buffer, not the frame. length is 6 plus the
        // payload size taken from the two low bits of byte 1 and all of byte 3. For example, byte
        // 1 = 0x41 and byte 3 = 0x10 give 256 + 16 + 6 = 278.
        int i;

        // pobieranie wielkosci ramki i odkodowywanie jej
        int length = ((service.toUnsigned(array[1]) & 0x03) << 8) + 6 + service.toUnsigned(array[3]);

        // Only replies whose byte 4 is 0x22 or 0x43 are decoded in place. The key starts at the
        // cipherTable entry for byte 1. Each byte is XORed with the key, the result becomes the
        // key for the next byte, and the byte is then XORed with its own index i.
        if (service.toUnsigned(array[4]) == 0x22 || // odczyt mapy z centralki
                service.toUnsigned(array[4]) == 0x43) // zapis mapy do centralki
        {
            byte n = (byte) service.cipherTable[service.toUnsigned(array[1])];
            for (i = 6; i < length; ++i) {
                array[i] = (byte) (n ^ array[i]);
                n = array[i];
                array[i] ^= i;
            }
        }

        // toWord takes the low byte first, as the run-time fields read from bytes 54 and 55 show,
        // so byte 4 is the high half of serviceid. 0x2260 therefore means byte 4 = 0x22 and byte 5
        // = 0x60, which is also why the decoding above tests byte 4 against 0x22.
        int serviceid = service.toWord(array[5], array[4]);

        // Reply to the info request sent while readControllerInfo is set. Clearing the flag stops
        // sendNextRequest from repeating that request.
        if (serviceid == 0x2000) { // odczyt statusu
            service.readControllerInfo = false;
            service.controller.info.setControllerType(service.toUnsigned(array[6]));
            service.controller.info.setControllerSubtype(service.toUnsigned(array[7]));
            service.controller.info.setHardwareRevision(service.toUnsigned(array[8]));
            service.controller.info.setMode(service.toUnsigned(array[9]));
            service.controller.info.setInjectorOutputs(service.toUnsigned(array[10]));
            service.controller.info.setCompanyId(service.toUnsigned(array[11]));

            // Any company id other than 0x01 sets wrongController. On its next pass run() then
            // sends event 34 and leaves its loop.
            if (service.controller.info.getCompanyId() != 0x01) {
                service.wrongController = true;
            }

            // Date bytes become two-digit decimals under a fixed "20" century prefix, so a month
            // byte of 5 becomes "05".
            String year = String.format("%02d", service.toUnsigned(array[12]));
            String month = String.format("%02d", service.toUnsigned(array[13]));
            String day = String.format("%02d", service.toUnsigned(array[14]));
            service.controller.info.setProductionDate("20" + year + "-" + month + "-" + day);

            StringBuilder builder = new StringBuilder();
            // Bytes 15 to 46 are read as 32 single-byte characters with no trimming, and the same
            // text is stored as both label and serial.
            for (i = 15; i < 47; ++i) {
                builder.append((char) service.toUnsigned(array[i]));
            }
            service.controller.info.setLabel(builder.toString());
            service.controller.info.setSerial(builder.toString());

            // typ sterownika
            if (service.controller.info.getControllerType() == 0x00) {
                // Only controller type 0x00 gets its further fields parsed, from a fixed layout
                // reaching byte 89. Later parsing relies on several of them, such as settings
                // pages, injector outputs and the two injector scales.
                service.controller.info.setBootVersion(service.toUnsigned(array[49]));
                service.controller.info.setBootRevision(service.toUnsigned(array[50]));
                service.controller.info.setVersionMajor(service.toUnsigned(array[51]));
                service.controller.info.setVersionMinor(service.toUnsigned(array[52]));
                service.controller.info.setSettingsPages(service.toUnsigned(array[53]));
                // run times: gas at 54-57, petrol at 58-61, each hours (word, high byte first), minutes, seconds
                service.controller.info.setGasHours(service.toWord(array[55], array[54]));
                service.controller.info.setGasMinutes(service.toUnsigned(array[56]));
                service.controller.info.setGasSeconds(service.toUnsigned(array[57]));
                service.controller.info.setPetrolHours(service.toWord(array[59], array[58]));
                service.controller.info.setPetrolMinutes(service.toUnsigned(array[60]));
                service.controller.info.setPetrolSeconds(service.toUnsigned(array[61]));
                // Model code is stored high byte first, with byte 64 as the high byte. For
                // example, bytes 0x01 and 0x2C give 300.
                service.controller.info.setModelCode(service.toUnsigned(array[65])
                        + (service.toUnsigned(array[64]) << 8));
                service.controller.info.setLevel(service.toUnsigned(array[66]));
                service.controller.info.setFlags(service.toUnsigned(array[67]));
                service.controller.info.setWorkHours(service.toUnsigned(array[69])
                        + (service.toUnsigned(array[68]) << 8));
                service.controller.info.setBackupFlag(service.toUnsigned(array[70]));
                service.controller.info.setGasType(service.toUnsigned(array[71]));
                service.controller.info.setBusType(service.toUnsigned(array[72]));
                service.controller.info.setInterfaceMode(service.toUnsigned(array[74]));
                service.controller.info.setRegion(service.toUnsigned(array[75]));
                service.controller.info.setDeviceType(service.toUnsigned(array[78]));
                // Capacity is stored the other way round, low byte first: byte 79 = 0xE8 and byte
                // 80 = 0x03 give 1000.
                service.controller.info.setCapacity(service.toUnsigned(array[79])
                        + (service.toUnsigned(array[80]) << 8));
                service.controller.info.setLicenceLow(service.toUnsigned(array[83]));
                service.controller.info.setLicenceHigh(service.toUnsigned(array[84]));
                service.controller.info.setInjectorScaleA(service.toUnsigned(array[88]));
                service.controller.info.setInjectorScaleB(service.toUnsigned(array[89]));

                // Read stage 1 marks the info step as done. setStartupState(1) follows only for an
                // accepted company; otherwise wrongController stops run() on its next pass.
                service.setReadStage(0x01);
                service.sendEvent(9);

                if (!service.wrongController) {
                    service.setStartupState(1);
                }
            } else {
                // Any other controller type skips all type-specific fields. It marks the
                // controller unsupported, calls onControllerTypeUnsupported, sends event 35 and
                // sets startup state 2.
                service.controllerSupported = false;
                service.onControllerTypeUnsupported();
                service.sendEvent(35);
                service.setStartupState(2);
            }
        } else if (serviceid == 0x2001) {
            service.log("Ramka statusu - sterownik");
        } else if (serviceid == 0x2260) {
            // First settings-description page. Its 256 payload bytes go to settingsRaw[0..255],
            // and the page count from the info reply decides which flags are raised for the next
            // pages. sendNextRequest then asks for those pages in order 2, 3, 4.
            service.readSettingsInfo1 = false;

            for (i = 0; i < 256; ++i) {
                service.settingsRaw[i] = service.toUnsigned(array[i + 6]);
            }

            // A page count of 0, 1 or above 4 falls to default and requests no further pages.
            switch (service.controller.info.getSettingsPages()) {
                case 2:
                    service.readSettingsInfo2 = true;
                    break;

                case 3:
                    service.readSettingsInfo2 = true;
                    service.readSettingsInfo3 = true;
                    break;

                case 4:
                    service.readSettingsInfo2 = true;
                    service.readSettingsInfo3 = true;
                    service.readSettingsInfo4 = true;
                    break;

                default:
                    break;
            }
        } else if (serviceid == 0x2261) {
            // Pages 2 to 4 fill settingsRaw at offsets 256, 512 and 768, and each clears only its
            // own flag.
            service.readSettingsInfo2 = false;
            for (i = 0; i < 256; ++i) {
                service.settingsRaw[i + 256] = service.toUnsigned(array[i + 6]);
            }
        } else if (serviceid == 0x2262) {
            service.readSettingsInfo3 = false;
            for (i = 0; i < 256; ++i) {
                service.settingsRaw[i + 512] = service.toUnsigned(array[i + 6]);
            }
        } else if (serviceid == 0x2263) {
            service.readSettingsInfo4 = false;
            for (i = 0; i < 256; ++i) {
                service.settingsRaw[i + 768] = service.toUnsigned(array[i + 6]);
            }

            // Read stage 2 is set only when the fourth page arrives.
            service.setReadStage(0x02);
        } else if (serviceid == 0x2280) // nastawy
        {
            // Settings reply. settingsRaw, filled from the description pages, holds 4 bytes per
            // setting: type, size in the low nibble of the second byte, lower limit and upper
            // limit. 1024 bytes thus describe settings 0 to 255; for example, setting 10 is read
            // from settingsRaw[40..43].
            service.readSettings = false;

            // interpretacja danych (4 bajty opisu na nastawe)
            for (int j = 0, p = 0; j < 1024; j += 4, ++p) {
                // Settings 192, 195 and 240 get fixed descriptions instead of the raw ones.
                // Settings 128 to 175 are skipped and keep whatever description they already had.
                if (p == 192) {
                    service.controller.getSetting(p).setType(0);
                    service.controller.getSetting(p).setSize(1);
                    service.controller.getSetting(p).setLowerLimit(0);
                    service.controller.getSetting(p).setUpperLimit(11);
                } else if (p == 195) {
                    service.controller.getSetting(p).setType(0);
                    service.controller.getSetting(p).setSize(1);
                    service.controller.getSetting(p).setLowerLimit(0);
                    service.controller.getSetting(p).setUpperLimit(2);
                } else if (p < 128 || p > 175) {
                    if (p == 240) {
                        service.controller.getSetting(p).setType(9);
                        service.controller.getSetting(p).setSize(1);
                        service.controller.getSetting(p).setLowerLimit(2);
                        service.controller.getSetting(p).setUpperLimit(17);
                    } else {
                        service.controller.getSetting(p).setType(service.settingsRaw[j]);
                        service.controller.getSetting(p).setSize(service.settingsRaw[j + 1] & 0x0f);
                        service.controller.getSetting(p).setLowerLimit(service.settingsRaw[j + 2]);
                        service.controller.getSetting(p).setUpperLimit(service.settingsRaw[j + 3]);
                    }
                }
            }

            // These limits are set after the loop and apply to 128 and 129, which the loop
            // skipped.
            service.controller.getSetting(128).setLowerLimit(0);
            service.controller.getSetting(128).setUpperLimit(255);

            service.controller.getSetting(129).setLowerLimit(64);
            service.controller.getSetting(129).setUpperLimit(192);

            // ustawienie wartosci nastaw
            for (int j = 6; j < length; ++j) {
                // Values come straight from the payload, one byte per setting from byte 6 to the
                // end of the frame. A 256-byte payload therefore sets settings 0 to 255 in both
                // settingValues and the controller.
                service.settingValues[j - 6] = service.toUnsigned(array[j]);
                service.controller.setSettingValue(j - 6, service.settingValues[j - 6]);
            }

            // Notification order: event 16, onSettingsRead, read stage 3, then the notice for
            // Standard mode if it applies, and event 17 last.
            service.sendEvent(16);
            service.onSettingsRead();
            service.setReadStage(0x03);

            if (service.getDeviceMode() == DeviceMode.Standard) {
                service.sendEvent(36);
                service.log("Brak wsparcia std");
            }

            service.sendEvent(17);
        } else if (serviceid == 0x2002) { // odczyt bledow
            // Fault reply. All faults and warnings are cleared first, so the controller lists only
            // what this frame reports.
            service.readErrors = false;

            service.controller.clearFaults();
            service.controller.clearWarnings();

            // Bytes 9 to 14 are bit masks. The per-fault counters follow a variable-length section
            // whose length is byte 8, and i points one byte before the first counter. For example,
            // byte 8 = 4 gives i = 13, so the first power-fault counter is byte 14.
            i = service.toUnsigned(array[8]) + 8 + 1;

            // bledy zasilania
            if (service.toUnsigned(array[9]) != 255) {
                // A mask byte of 255 skips its whole group of eight messages. Otherwise all eight
                // are added, each active from bit n of the mask and counted from byte i + 1 + n,
                // even when it is inactive with a zero count.
                Message msg = new Message();
                msg.setCode(FaultCode.zaNiskieNapAk);
                msg.setGroup(FaultGroup.bledyZasilania);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[9]) & 0x01) != 0);
                msg.setCount(service.toUnsigned(array[i + 1]));
                msg.setText(service.getString(R.string.zaNiskieNapAk));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.brakNapZasCen);
                msg.setGroup(FaultGroup.bledyZasilania);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[9]) & 0x02) != 0);
                msg.setCount(service.toUnsigned(array[i + 2]));
                msg.setText(service.getString(R.string.brakNapZasCen));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.brakNapZasEz);
                msg.setGroup(FaultGroup.bledyZasilania);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[9]) & 0x04) != 0);
                msg.setCount(service.toUnsigned(array[i + 3]));
                msg.setText(service.getString(R.string.brakNapZasEz));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.brakNapZasWG);
                msg.setGroup(FaultGroup.bledyZasilania);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[9]) & 0x08) != 0);
                msg.setCount(service.toUnsigned(array[i + 4]));
                msg.setText(service.getString(R.string.brakNapZasWG));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.przekroczonyCzasPrzelaczeniaGaz);
                msg.setGroup(FaultGroup.brak);
                msg.setType(MessageType.komunikat);
                msg.setActive((service.toUnsigned(array[9]) & 0x10) != 0);
                msg.setCount(service.toUnsigned(array[i + 5]));
                msg.setText(service.getString(R.string.przekroczonyCzasPrzelaczeniaGaz));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.przekroczonyCzasObnizaniaCisnienia);
                msg.setGroup(FaultGroup.brak);
                msg.setType(MessageType.komunikat);
                msg.setActive((service.toUnsigned(array[9]) & 0x20) != 0);
                msg.setCount(service.toUnsigned(array[i + 6]));
                msg.setText(service.getString(R.string.przekroczonyCzasObnizaniaCisnienia));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.obrotyZaniklyAktywnaStacyjka);
                msg.setGroup(FaultGroup.brak);
                msg.setType(MessageType.komunikat);
                msg.setActive((service.toUnsigned(array[9]) & 0x40) != 0);
                msg.setCount(service.toUnsigned(array[i + 7]));
                msg.setText(service.getString(R.string.obrotyZaniklyAktywnaStacyjka));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.nastawaPoZaZakresem);
                msg.setGroup(FaultGroup.brak);
                msg.setType(MessageType.komunikat);
                msg.setActive((service.toUnsigned(array[9]) & 0x80) != 0);
                msg.setCount(service.toUnsigned(array[i + 8]));
                msg.setText(service.getString(R.string.nastawaPoZaZakresem));
                service.controller.addFault(msg);
            }

            // bledy czujnikow cisnienia
            if (service.toUnsigned(array[10]) != 255) {
                // Pressure-sensor group: mask byte 10 and counters at i + 9 to i + 16, with the
                // same 255 rule.
                Message msg = new Message();
                msg.setCode(FaultCode.ccKolektoraNapZaMaleZwracie);
                msg.setGroup(FaultGroup.bledyCzujnikowCisnienia);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[10]) & 0x01) != 0);
                msg.setCount(service.toUnsigned(array[i + 9]));
                msg.setText(service.getString(R.string.ccKolektoraNapZaMaleZwracie));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.ccKolektoraNapZaDuzeZwracie);
                msg.setGroup(FaultGroup.bledyCzujnikowCisnienia);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[10]) & 0x02) != 0);
                msg.setCount(service.toUnsigned(array[i + 10]));
                msg.setText(service.getString(R.string.ccKolektoraNapZaDuzeZwracie));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.ccGazuNapZaMaleZwracie);
                msg.setGroup(FaultGroup.bledyCzujnikowCisnienia);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[10]) & 0x04) != 0);
                msg.setCount(service.toUnsigned(array[i + 11]));
                msg.setText(service.getString(R.string.ccGazuNapZaMaleZwracie));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.ccGazuNapZaDuzeZwracie);
                msg.setGroup(FaultGroup.bledyCzujnikowCisnienia);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[10]) & 0x08) != 0);
                msg.setCount(service.toUnsigned(array[i + 12]));
                msg.setText(service.getString(R.string.ccGazuNapZaDuzeZwracie));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.zaNiskieCisGazuPodczasUruchamiania);
                msg.setGroup(FaultGroup.brak);
                msg.setType(MessageType.komunikat);
                msg.setActive((service.toUnsigned(array[10]) & 0x10) != 0);
                msg.setCount(service.toUnsigned(array[i + 13]));
                msg.setText(service.getString(R.string.zaNiskieCisGazuPodczasUruchamiania));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.zaWyskieCisGazuPodczasUruchamiania);
                msg.setGroup(FaultGroup.brak);
                msg.setType(MessageType.komunikat);
                msg.setActive((service.toUnsigned(array[10]) & 0x20) != 0);
                msg.setCount(service.toUnsigned(array[i + 14]));
                msg.setText(service.getString(R.string.zaWyskieCisGazuPodczasUruchamiania));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.zaWyskieCisGazuPodczasPracy);
                msg.setGroup(FaultGroup.brak);
                msg.setType(MessageType.komunikat);
                msg.setActive((service.toUnsigned(array[10]) & 0x40) != 0);
                msg.setCount(service.toUnsigned(array[i + 15]));
                msg.setText(service.getString(R.string.zaWyskieCisGazuPodczasPracy));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.pracaNaDwuchPaliwach);
                msg.setGroup(FaultGroup.brak);
                msg.setType(MessageType.komunikat);
                msg.setActive((service.toUnsigned(array[10]) & 0x80) != 0);
                msg.setCount(service.toUnsigned(array[i + 16]));
                msg.setText(service.getString(R.string.pracaNaDwuchPaliwach));
                service.controller.addFault(msg);
            }

            // bledy czujnikow temperatury
            if (service.toUnsigned(array[11]) != 255) {
                // Temperature group: mask byte 11 and counters at i + 17 to i + 24, with the same
                // 255 rule.
                Message msg = new Message();
                msg.setCode(FaultCode.ctReduktoraNapZaMaleZwracie);
                msg.setGroup(FaultGroup.bledyCzujnikowTemp);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[11]) & 0x01) != 0);
                msg.setCount(service.toUnsigned(array[i + 17]));
                msg.setText(service.getString(R.string.ctReduktoraNapZaMaleZwracie));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.ctReduktoraNapZaDuzeZwracie);
                msg.setGroup(FaultGroup.bledyCzujnikowTemp);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[11]) & 0x02) != 0);
                msg.setCount(service.toUnsigned(array[i + 18]));
                msg.setText(service.getString(R.string.ctReduktoraNapZaDuzeZwracie));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.ctGazuNapZaMaleZwracie);
                msg.setGroup(FaultGroup.bledyCzujnikowTemp);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[11]) & 0x04) != 0);
                msg.setCount(service.toUnsigned(array[i + 19]));
                msg.setText(service.getString(R.string.ctGazuNapZaMaleZwracie));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.ctGazuNapZaDuzeZwracie);
                msg.setGroup(FaultGroup.bledyCzujnikowTemp);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[11]) & 0x08) != 0);
                msg.setCount(service.toUnsigned(array[i + 20]));
                msg.setText(service.getString(R.string.ctGazuNapZaDuzeZwracie));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.przelaczenieNaPBSpadekPonizMinObr);
                msg.setGroup(FaultGroup.brak);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[11]) & 0x10) != 0);
                msg.setCount(service.toUnsigned(array[i + 21]));
                msg.setText(service.getString(R.string.przelaczenieNaPBSpadekPonizMinObr));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.przelaczenieNaPBMaxObrMaxObc);
                msg.setGroup(FaultGroup.brak);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[11]) & 0x20) != 0);
                msg.setCount(service.toUnsigned(array[i + 22]));
                msg.setText(service.getString(R.string.przelaczenieNaPBMaxObrMaxObc));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.przelaczenieNaPBSpadekRedPonizej5);
                msg.setGroup(FaultGroup.brak);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[11]) & 0x40) != 0);
                msg.setCount(service.toUnsigned(array[i + 23]));
                msg.setText(service.getString(R.string.przelaczenieNaPBSpadekRedPonizej5));
                service.controller.addFault(msg);

                msg = new Message();
                msg.setCode(FaultCode.przelaczenieNaPBPonizejMinTempGazu);
                msg.setGroup(FaultGroup.brak);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[11]) & 0x80) != 0);
                msg.setCount(service.toUnsigned(array[i + 24]));
                msg.setText(service.getString(R.string.przelaczenieNaPBPonizejMinTempGazu));
                service.controller.addFault(msg);
            }

            // Injector entries use mask bytes 12, 13 and 14 with counters from i + 25, i + 33 and
            // i + 41. Unlike the groups above, an entry is added only when it is active or has a
            // count, and only for injector numbers up to getInjectorOutputs(). With 4 outputs,
            // bits 4 to 7 are ignored. The text gets the 1-based injector number.
            for (int bit = 0; bit < 8; ++bit) {
                Message msg = new Message();
                msg.setCode(FaultCode.brakWG);
                msg.setGroup(FaultGroup.wtryskiwaczeGazowe);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[12]) & (1 << bit)) != 0);
                msg.setCount(service.toUnsigned(array[i + 25 + bit]));
                if (msg.isActive() || msg.getCount() != 0) {
                    if (bit + 1 <= service.controller.info.getInjectorOutputs()) {
                        msg.setText(service.getString(R.string.brakWG) + " " + String.valueOf(bit + 1));
                        service.controller.addFault(msg);
                    }
                }
            }

            // Same rules as the loop above, for mask byte 13 and counters from i + 33.
            for (int bit = 0; bit < 8; ++bit) {
                Message msg = new Message();
                msg.setCode(FaultCode.zwarcieWG);
                msg.setGroup(FaultGroup.wtryskiwaczeGazowe);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[13]) & (1 << bit)) != 0);
                msg.setCount(service.toUnsigned(array[i + 33 + bit]));
                if (msg.isActive() || msg.getCount() != 0) {
                    if (bit + 1 <= service.controller.info.getInjectorOutputs()) {
                        msg.setText(service.getString(R.string.zwarcieWG) + " " + String.valueOf(bit + 1));
                        service.controller.addFault(msg);
                    }
                }
            }

            // Same rules again, for mask byte 14 and counters from i + 41.
            for (int bit = 0; bit < 8; ++bit) {
                Message msg = new Message();
                msg.setCode(FaultCode.poWG);
                msg.setGroup(FaultGroup.wtryskiwaczeGazowe);
                msg.setType(MessageType.blad);
                msg.setActive((service.toUnsigned(array[14]) & (1 << bit)) != 0);
                msg.setCount(service.toUnsigned(array[i + 41 + bit]));
                if (msg.isActive() || msg.getCount() != 0) {
                    if (bit + 1 <= service.controller.info.getInjectorOutputs()) {
                        msg.setText(service.getString(R.string.poWG) + " " + String.valueOf(bit + 1));
                        service.controller.addFault(msg);
                    }
                }
            }

            // Read stage 4 and event 10 follow after the whole fault list is rebuilt.
            service.setReadStage(0x04);
            service.sendEvent(10);
        } else if (serviceid == 0x22c0) // mapa benzyny
        {
            // Map replies are stored row-major from byte 6: cell (i, j) is byte columns * i + j +
            // 6, so with 16 columns cell (1, 2) is byte 24. The grid size comes from
            // controller.info as it stands when the reply arrives.
            service.readPetrolMap = false;
            for (i = 0; i < service.controller.info.getRows(); ++i) {
                for (int j = 0; j < service.controller.info.getColumns(); ++j) {
                    service.petrolMap[i][j] = service.toUnsigned(array[service.controller.info.getColumns() * i + j + 6]);
                }
            }
            service.sendEvent(41);
        } else if (serviceid == 0x22d0) // mapa gazu
        {
            // Gas map, with the same layout and sizing as the petrol map above.
            service.readGasMap = false;
            for (i = 0; i < service.controller.info.getRows(); ++i) {
                for (int j = 0; j < service.controller.info.getColumns(); ++j) {
                    service.gasMap[i][j] = service.toUnsigned(array[service.controller.info.getColumns() * i + j + 6]);
                }
            }
            service.sendEvent(41);
        } else if (serviceid == 0x2801) // zmiana trybu pracy
        {
            // Work-mode change acknowledged. Clearing the flag stops sendNextRequest from
            // resending sub-command 0x01.
            service.changeWorkMode = false;
        } else if (serviceid == 0x2818) {
            // One reply answers both quick-switch commands. The petrol flag is cleared first, in
            // the same order sendNextRequest sends them, so each reply clears one pending flag.
            if (service.quickSwitchPetrol)
                service.quickSwitchPetrol = false;
            else if (service.quickSwitchGas)
                service.quickSwitchGas = false;
        } else if (serviceid == 0x2806) // kasowanie mapy benzyny
        {
            // The local copy is zeroed as a full 32 by 32 table, whatever the controller's row and
            // column counts.
            service.clearPetrolMap = false;

            for (i = 0; i < 32; ++i) {
                for (int j = 0; j < 32; ++j) {
                    service.petrolMap[i][j] = 0;
                }
            }
        } else if (serviceid == 0x2807) // kasowanie mapy gazu
        {
            service.clearGasMap = false;

            for (i = 0; i < 32; ++i) {
                for (int j = 0; j < 32; ++j) {
                    service.gasMap[i][j] = 0;
                }
            }

            service.sendEvent(41);
        } else if (serviceid == 0x2816) // kasowanie map OBD benzyna
        {
            // Both petrol OBD bank tables are zeroed in full.
            service.clearObdPetrolMaps = false;

            for (i = 0; i < 32; ++i) {
                for (int j = 0; j < 32; ++j) {
                    service.obdPetrolBank1[i][j] = 0;
                    service.obdPetrolBank2[i][j] = 0;
                }
            }

            service.sendEvent(55);
        } else if (serviceid == 0x2817) // kasowanie map OBD gaz
        {
            // Both gas OBD bank tables are zeroed in full, followed by event 55 as for the petrol
            // banks.
            service.clearObdGasMaps = false;

            for (i = 0; i < 32; ++i) {
                for (int j = 0; j < 32; ++j) {
                    service.obdGasBank1[i][j] = 0;
                    service.obdGasBank2[i][j] = 0;
                }
            }

            service.sendEvent(55);
        } else if (serviceid == 0x2809) // kasowanie bledow
        {
            // onErrorsCleared(true) runs once per acknowledgement of the clear-errors command.
            service.clearErrors = false;

            service.onErrorsCleared(true);
        } else if (serviceid == 0x2803) // nastawy fabryczne
        {
            // Factory reset acknowledged. Setting readSettings makes sendNextRequest fetch the new
            // values.
            service.factorySettings = false;

            service.readSettings = true;
        } else if (serviceid == 0x24af || serviceid == 0x244f) // zapis korekt od obrotow
        {
            // Either sub-command 0xaf or 0x4f acknowledges the RPM correction write. Until one
            // arrives, sendNextRequest keeps resending the grid.
            service.writeRpmCorrections = false;
        } else if (serviceid == 0x2810) // kasowanie korekt po obrotach
        {
            // Cleared RPM corrections are set to 100 in both 32 by 32 tables, the same value the
            // clear command sends as its parameter.
            service.clearRpmCorrections = false;

            for (i = 0; i < 32; ++i) {
                for (int j = 0; j < 32; ++j) {
                    service.rpmCorrections1[i][j] = 100;
                    service.rpmCorrections2[i][j] = 100;
                }
            }

            service.sendEvent(58);
        } else if (serviceid == 0x280f) // kalibracja - ustawienie mnoznika
        {
            // Once the multiplier is acknowledged, readMultiplier2d makes sendNextRequest fetch
            // the 2D multiplier table.
            service.setMultiplier2d = false;

            service.readMultiplier2d = true;
        } else if (serviceid == 0x2802) // zmiana aktywnych WG
        {
            // Active-injector change acknowledged; event 31 follows.
            service.changeActiveInjectors = false;

            service.sendEvent(31);
        } else if (serviceid == 0x280b) // etap kalibracji
        {
            // Calibration-stage command acknowledged; the flag is cleared so it is not resent.
            service.sendCalibrationStage = false;
        } else if (serviceid == 0x280d) // suwak mieszanki
        {
            // Mixture change acknowledged; event 33 follows.
            service.changeMixture = false;

            service.sendEvent(33);
        } else if (serviceid == 0x280e) // zmiana algorytmu
        {
            // Algorithm change acknowledged, and settings are read again.
            service.changeAlgorithm = false;

            service.readSettings = true;
        } else if (serviceid == 0x2811) // test buzzera
        {
            // Buzzer, controller and leak tests each clear only their own flag on acknowledgement.
            service.testBuzzer = false;
        } else if (serviceid == 0x2819) // test centralki
        {
            service.testController = false;
        } else if (serviceid == 0x2814) // test szczelnosci
        {
            service.testLeak = false;
        } else if (serviceid == 0x248f) // zapis nastawy, tryb pracy
        {
            // One acknowledgement answers single-setting, WPG and inspection writes, which all go
            // out as service 0x04, sub-command 0x8f. Every such flag still pending is cleared
            // here, and events 11 and 29 go with the last two.
            if (service.writeSingleSetting) {
                service.writeSingleSetting = false;
            }

            if (service.writeWpgSettings) {
                service.sendEvent(11);
                service.writeWpgSettings = false;
            }

            if (service.writeInspectionSettings) {
                service.sendEvent(29);
                service.writeInspectionSettings = false;
            }

            // Byte 6 of the reply is then checked: 0x00 sends event 25, 0x01 or 0xB3 calls
            // onSwitchedToGas, and 0x38 sends event 33. Any other value adds nothing.
            if (service.toUnsigned(array[6]) == 0x00) {
                service.sendEvent(25);
            } else if (service.toUnsigned(array[6]) == 0x01) {
                service.onSwitchedToGas();
            } else if (service.toUnsigned(array[6]) == 0xB3) {
                service.onSwitchedToGas();
            } else if (service.toUnsigned(array[6]) == 0x38) {
                service.sendEvent(33);
            }
        } else if (serviceid == 0x8c8c) {
            // Acknowledges the single OBD-module setting write sent as service 12, sub-command
            // 0x8c.
            service.writeSingleObdSetting = false;
        } else if ((serviceid & 0xff00) == 0x2600) // odczyt na zywo
        {
            // Any word of the form 0x26xx is a live frame. Its first 255 bytes are copied before
            // parsing so the snapshot can go to the handler at the end.
            System.arraycopy(array, 0, frameCopy, 0, 255);

            // Byte 6 must echo the session key sent with the last controller info request. A
            // different key sends event 45 and calls onSubsystemChanged instead of parsing, and
            // such a frame is not passed to handler 5.
            if (service.controller.getSessionKey() != service.toUnsigned(array[6])) {
                service.sendEvent(45);
                service.onSubsystemChanged();
            } else if (service.liveFramePending) {
                service.liveFramePending = false;
                service.onLiveFramePending();
            } else {
                // Byte 7 is the status block length, and the sensor block starts right after it at
                // statusLength + 8. The later blocks are found by following length bytes rather
                // than fixed positions.
                int statusLength = service.toUnsigned(array[7]);

                // Byte 8 holds the enrichment (0x20) and leaning (0x40) flags, and a fuel state in
                // its two low bits mapped 0 to 1, 1 to 3, 2 to 4 and 3 to 2. The blink and
                // calibration logic below use these mapped numbers.
                if ((service.toUnsigned(array[8]) & 0x20) != 0) {
                    service.controller.setEnrichment(true);
                } else {
                    service.controller.setEnrichment(false);
                }

                if ((service.toUnsigned(array[8]) & 0x40) != 0) {
                    service.controller.setLeaning(true);
                } else {
                    service.controller.setLeaning(false);
                }

                switch (service.toUnsigned(array[8]) & 0x03) {
                    case 0:
                        service.controller.setFuelState(1);
                        break;
                    case 1:
                        service.controller.setFuelState(3);
                        break;
                    case 2:
                        service.controller.setFuelState(4);
                        break;
                    case 3:
                        service.controller.setFuelState(2);
                        break;
                    default:
                        break;
                }

                // Byte 9: bit 0 selects ignition state 1 or 2, and bit 2 sets load present.
                switch (service.toUnsigned(array[9]) & 0x01) {
                    case 0:
                        service.controller.setIgnitionState(1);
                        break;
                    case 1:
                        service.controller.setIgnitionState(2);
                        break;
                    default:
                        break;
                }

                if ((service.toUnsigned(array[9]) & 0x04) != 0) {
                    service.controller.setLoadPresent(true);
                } else {
                    service.controller.setLoadPresent(false);
                }

                // All four alarms are cleared before the switch, so they reflect only this frame.
                // Mode 10 reads only the 0x08 bit. Mode 20 reads 0x01 for RPM, 0x02 for gas
                // pressure, 0x08 for reducer temperature and 0x10 for gas temperature. Any other
                // mode leaves all four false.
                int warningMode = service.toUnsigned(array[10]);
                int warningBits = service.toUnsigned(array[11]);
                service.controller.rpmAlarm = false;
                service.controller.reducerTemperatureAlarm = false;
                service.controller.gasPressureAlarm = false;
                service.controller.gasTemperatureAlarm = false;
                switch (warningMode) {
                    case 10:
                        if ((warningBits & 0x08) != 0) {
                            service.controller.reducerTemperatureAlarm = true;
                        }
                        break;
                    case 20:
                        if ((warningBits & 0x01) != 0) {
                            service.controller.rpmAlarm = true;
                        }
                        if ((warningBits & 0x02) != 0) {
                            service.controller.gasPressureAlarm = true;
                        }
                        if ((warningBits & 0x08) != 0) {
                            service.controller.reducerTemperatureAlarm = true;
                        }
                        if ((warningBits & 0x10) != 0) {
                            service.controller.gasTemperatureAlarm = true;
                        }
                        break;
                    default:
                        break;
                }

                // Live value 1 is the word from bytes 12 and 13 times 10, so a word of 85 gives
                // 850. Value 2 is byte 14 unscaled. Bytes 15 to 17 go to the aux fields.
                service.controller.setLiveValue(1, service.toWord(array[12], array[13]) * 10);
                service.controller.setLiveValue(2, service.toUnsigned(array[14]));
                service.controller.setAuxA(service.toUnsigned(array[15]));
                service.controller.setAuxB(service.toUnsigned(array[16]));
                service.controller.setAuxLevel(service.toUnsigned(array[17]));

                // blok czujnikow
                int sensorPos = statusLength + 8;
                // The sensor block starts with its length byte, which is stored and also used to
                // find the injector block. Then come fixed fields: values 3 and 4 are words times
                // 0.01, 7 and 8 are words times 0.005, and 9 is a byte times 0.02. For example, a
                // word of 150 for value 3 gives 1.5.
                int sensorLength = service.toUnsigned(array[sensorPos]);
                service.controller.setSensorBlockLength(sensorLength);
                service.controller.setLiveValue(3, service.toWord(array[sensorPos + 1], array[sensorPos + 2]) * 0.01);
                service.controller.setLiveValue(4, service.toWord(array[sensorPos + 3], array[sensorPos + 4]) * 0.01);
                service.controller.setLiveValue(7, service.toWord(array[sensorPos + 5], array[sensorPos + 6]) * 0.005);
                service.controller.setLiveValue(8, service.toWord(array[sensorPos + 7], array[sensorPos + 8]) * 0.005);
                service.controller.setLiveValue(9, service.toUnsigned(array[sensorPos + 9]) * 0.02);

                // The fuel-indicator bits at sensor offset 10 are tested in rising order and the
                // highest set bit wins, so 0x06 gives 2. With no bit set the result stays 0.
                int fuelState = 0;
                if ((service.toUnsigned(array[sensorPos + 10]) & 0x01) != 0) {
                    fuelState = 0;
                }
                if ((service.toUnsigned(array[sensorPos + 10]) & 0x02) != 0) {
                    fuelState = 1;
                }
                if ((service.toUnsigned(array[sensorPos + 10]) & 0x04) != 0) {
                    fuelState = 2;
                }
                if ((service.toUnsigned(array[sensorPos + 10]) & 0x08) != 0) {
                    fuelState = 3;
                }
                if ((service.toUnsigned(array[sensorPos + 10]) & 0x10) != 0) {
                    fuelState = 4;
                }
                service.controller.setFuelIndicator(fuelState);
                service.controller.setFuelIcon(fuelState);

                // Fuel state 1 in a mode outside 0 to 4 and 6 forces both the indicator and the
                // icon to 10.
                if (service.controller.getFuelState() == 1 && service.controller.info.getMode() != 0
                        && service.controller.info.getMode() != 2 && service.controller.info.getMode() != 1
                        && service.controller.info.getMode() != 4 && service.controller.info.getMode() != 3
                        && service.controller.info.getMode() != 6) {
                    service.controller.setFuelIndicator(10);
                    service.controller.setFuelIcon(10);
                }

                // miganie wskaznika w trakcie przelaczania
                if (service.controller.getIgnitionState() == 1) {
                    // Ignition state 1 stops blinking and forces the indicator to 10. Fuel state 4
                    // toggles the blink every frame using blinkCounter, which wraps at 100. State
                    // 3 lights it on one frame in three, state 2 keeps it on and state 1 keeps it
                    // off.
                    service.controller.setBlink(0);
                    service.controller.setFuelIndicator(10);
                } else if (service.controller.getFuelState() == 4) {
                    if (service.blinkCounter % 2 == 0) {
                        service.controller.setBlink(1);
                    } else {
                        service.controller.setBlink(0);
                    }
                    service.blinkCounter = service.blinkCounter + 1;
                    if (service.blinkCounter == 100) {
                        service.blinkCounter = 0;
                    }
                } else if (service.controller.getFuelState() == 3) {
                    if (service.blinkCounter % 3 == 0) {
                        service.controller.setBlink(1);
                    } else {
                        service.controller.setBlink(0);
                    }
                    service.blinkCounter = service.blinkCounter + 1;
                } else if (service.controller.getFuelState() == 2) {
                    service.controller.setBlink(1);
                } else if (service.controller.getFuelState() == 1) {
                    service.controller.setBlink(0);
                }

                // Values 5, 6 and 11 are words with 128 subtracted, so a word of 150 gives 22.
                // Value 10 is a word times 0.005.
                service.controller.setLiveValue(5,
                        service.toWord(array[sensorPos + 11], array[sensorPos + 12]) - 128);
                service.controller.setLiveValue(6,
                        service.toWord(array[sensorPos + 13], array[sensorPos + 14]) - 128);
                service.controller.setLiveValue(10, service.toWord(array[sensorPos + 15], array[sensorPos + 16]) * 0.005);
                service.controller.setLiveValue(11,
                        service.toWord(array[sensorPos + 19], array[sensorPos + 20]) - 128);

                // blok czasow wtrysku
                int injectorPos = sensorPos + sensorLength + 1;
                // Injector block: its length byte divided by 4 gives injectorPairs, and each
                // injector has two words scaled by injectorScaleA and injectorScaleB in
                // thousandths. With a scale of 4, a word of 2500 gives 10.0. Values 13 to 20 are
                // always read, 21 to 24 only when injectorPairs exceeds 4, and 25 to 28 only when
                // it exceeds 6.
                int injectorLength = service.toUnsigned(array[injectorPos]);
                int injectorPairs = injectorLength / 4;
                double scaleA = 0.001 * service.controller.info.getInjectorScaleA();
                double scaleB = 0.001 * service.controller.info.getInjectorScaleB();
                service.controller.setLiveValue(13, service.toWord(array[injectorPos + 1], array[injectorPos + 2]) * scaleA);
                service.controller.setLiveValue(14, service.toWord(array[injectorPos + 3], array[injectorPos + 4]) * scaleB);
                service.controller.setLiveValue(15, service.toWord(array[injectorPos + 5], array[injectorPos + 6]) * scaleA);
                service.controller.setLiveValue(16, service.toWord(array[injectorPos + 7], array[injectorPos + 8]) * scaleB);
                service.controller.setLiveValue(17, service.toWord(array[injectorPos + 9], array[injectorPos + 10]) * scaleA);
                service.controller.setLiveValue(18, service.toWord(array[injectorPos + 11], array[injectorPos + 12]) * scaleB);
                service.controller.setLiveValue(19, service.toWord(array[injectorPos + 13], array[injectorPos + 14]) * scaleA);
                service.controller.setLiveValue(20, service.toWord(array[injectorPos + 15], array[injectorPos + 16]) * scaleB);
                if (injectorPairs > 4) {
                    service.controller.setLiveValue(21, service.toWord(array[injectorPos + 17], array[injectorPos + 18]) * scaleA);
                    service.controller.setLiveValue(22, service.toWord(array[injectorPos + 19], array[injectorPos + 20]) * scaleB);
                    service.controller.setLiveValue(23, service.toWord(array[injectorPos + 21], array[injectorPos + 22]) * scaleA);
                    service.controller.setLiveValue(24, service.toWord(array[injectorPos + 23], array[injectorPos + 24]) * scaleB);
                }
                if (injectorPairs > 6) {
                    service.controller.setLiveValue(25, service.toWord(array[injectorPos + 25], array[injectorPos + 26]) * scaleA);
                    service.controller.setLiveValue(26, service.toWord(array[injectorPos + 27], array[injectorPos + 28]) * scaleB);
                    service.controller.setLiveValue(27, scaleA * service.toWord(array[injectorPos + 29], array[injectorPos + 30]));
                    service.controller.setLiveValue(28, service.toWord(array[injectorPos + 31], array[injectorPos + 32]) * scaleB);
                }

                // blok OBD
                int obdPos = injectorPos + injectorLength + 1;
                // OBD block: a length byte followed by the data. When the controller is the OBD
                // source, up to 512 bytes after the length byte are copied and handleObdData gets
                // obdLength. With no OBD source the stored OBD data are cleared, and with the
                // module as source this block is skipped.
                int obdLength = service.toUnsigned(array[obdPos]);
                if (obdLength > 0 && service.getObdSource() == ObdType.obdSterownik) {
                    System.arraycopy(array, obdPos + 1, dataBuffer, 0,
                            Math.min(dataBuffer.length, array.length - obdPos - 1));
                    service.handleObdData(dataBuffer, obdLength);
                } else if (service.getObdSource() == ObdType.obdBrak) {
                    service.clearObdData();
                }

                // blok wiersza mapy
                int mapPos = obdPos + obdLength + 1;
                // Map-row block: a length byte, the map type, the row index, then the cells. The
                // type and row bytes count toward the length, so mapLength 18 carries 16 cells.
                // Types 2, 3, 12, 13, 14 and 15 select the petrol, gas and four OBD bank tables.
                // Rows and cells outside the chosen table are ignored.
                int mapLength = mapPos < array.length ? service.toUnsigned(array[mapPos]) : 0;
                if (mapLength > 0 && mapPos + 2 < array.length) {
                    int mapType = service.toUnsigned(array[mapPos + 1]);
                    int mapRow = service.toUnsigned(array[mapPos + 2]);
                    int dataPos = mapPos + 3;
                    int count = Math.min(mapLength - 2, array.length - dataPos);
                    if (mapType == 2) {
                        if (mapRow < service.petrolMap.length) {
                            for (int k = 0; k < count && k < service.petrolMap[mapRow].length; k++) {
                                service.petrolMap[mapRow][k] = service.toUnsigned(array[dataPos + k]);
                            }
                        }
                    } else if (mapType == 3) {
                        if (mapRow < service.gasMap.length) {
                            for (int k = 0; k < count && k < service.gasMap[mapRow].length; k++) {
                                service.gasMap[mapRow][k] = service.toUnsigned(array[dataPos + k]);
                            }
                        }
                    } else if (mapType == 12) {
                        if (mapRow < service.obdPetrolBank1.length) {
                            for (int k = 0; k < count && k < service.obdPetrolBank1[mapRow].length; k++) {
                                service.obdPetrolBank1[mapRow][k] = service.toUnsigned(array[dataPos + k]);
                            }
                        }
                    } else if (mapType == 13) {
                        if (mapRow < service.obdGasBank1.length) {
                            for (int k = 0; k < count && k < service.obdGasBank1[mapRow].length; k++) {
                                service.obdGasBank1[mapRow][k] = service.toUnsigned(array[dataPos + k]);
                            }
                        }
                    } else if (mapType == 14) {
                        if (mapRow < service.obdPetrolBank2.length) {
                            for (int k = 0; k < count && k < service.obdPetrolBank2[mapRow].length; k++) {
                                service.obdPetrolBank2[mapRow][k] = service.toUnsigned(array[dataPos + k]);
                            }
                        }
                    } else if (mapType == 15) {
                        if (mapRow < service.obdGasBank2.length) {
                            for (int k = 0; k < count && k < service.obdGasBank2[mapRow].length; k++) {
                                service.obdGasBank2[mapRow][k] = service.toUnsigned(array[dataPos + k]);
                            }
                        }
                    }
                }

                // blok dodatkowy
                int extPos = mapPos + mapLength + 1;
                // --length turns length into the last index of the frame, so the extended block is
                // read only when it starts before that index and its ten fixed bytes fit in the
                // buffer. The aux values and injector state are reset first, so a frame without
                // the block shows zeros.
                int extStatus = 0;
                int extLength = --length > extPos && extPos + 10 < array.length ? service.toUnsigned(array[extPos]) : 0;
                service.auxRatio1 = 0.0;
                service.auxRatio2 = 0.0;
                service.auxTrim1 = 0.0;
                service.auxTrim2 = 0.0;
                service.auxRatio3 = 0.0;
                service.controller.setInjectorState(0);
                if (extLength > 0) {
                    // extStatus (offset 1) later starts calibration when it equals 160. Offset 5
                    // is an injector mask: a cleared bit among the first `cylinders` bits, with
                    // cylinders taken from setting 1, counts as an inactive injector.
                    extStatus = service.toUnsigned(array[extPos + 1]);
                    int injectorMask = service.toUnsigned(array[extPos + 5]);
                    int cylinders = service.controller.getSetting(1).value;
                    int inactiveInjectors = 0;
                    for (int bit = 0; bit < cylinders; bit++) {
                        if ((1 << bit & injectorMask) == 0) {
                            inactiveInjectors++;
                        }
                    }
                    // Below injectorCheckRpm, one inactive injector gives state 1; exactly half of
                    // the cylinders, or exactly two, gives 2; all of them gives 3; any other count
                    // gives 0. With 4 cylinders, mask 0x0C leaves two inactive and gives state 2,
                    // while mask 0x00 gives 3.
                    if (service.controller.getSensor(1).getValue() < SerwisAplikacji.injectorCheckRpm) {
                        if (inactiveInjectors == 1) {
                            service.controller.setInjectorState(1);
                        } else if (inactiveInjectors != cylinders / 2 && inactiveInjectors != 2) {
                            if (inactiveInjectors == cylinders) {
                                service.controller.setInjectorState(3);
                            } else {
                                service.controller.setInjectorState(0);
                            }
                        } else {
                            service.controller.setInjectorState(2);
                        }
                    } else {
                        service.controller.setInjectorState(0);
                    }
                }
                // Ratios at offsets 6, 7 and 10 are in hundredths, and trims at 8 and 9 in steps
                // of 1/128, so 128 reads as 1.0. They are taken whenever the bytes fit in the
                // buffer, even when extLength is 0.
                if (extPos + 10 < array.length) {
                    service.auxRatio1 = service.toUnsigned(array[extPos + 6]) * 0.01;
                    service.auxRatio2 = service.toUnsigned(array[extPos + 7]) * 0.01;
                    service.auxTrim1 = service.toUnsigned(array[extPos + 8]) * 0.0078125;
                    service.auxTrim2 = service.toUnsigned(array[extPos + 9]) * 0.0078125;
                    service.auxRatio3 = service.toUnsigned(array[extPos + 10]) * 0.01;
                }

                // Calibration logic runs once per parsed live frame and returns early in many
                // places. Returns after a controller error, a delta restart or a multiplier limit
                // skip handler 5. All other returns send frameCopy to it first.
                if (service.calibrationActive) {
                    // pressureCheck and engineTest are reset on every frame, so they show only
                    // what the checks on this frame set.
                    service.pressureCheck = PressureCheckKind.kpBrak;
                    service.engineTest = EngineTestKind.ekBrak;

                    boolean stacyjkaWlaczona = service.controller.getIgnitionState() == 2;
                    boolean obrotyWlaczone = service.controller.getSensor(1).getValue() > 0.0;

                    // Later checks overwrite errorkind, so the reported reason is chosen in this
                    // order of priority: active controller errors, then the gas pressure alarm,
                    // then no RPM, then ignition off. Any of them reports the error and ends this
                    // frame.
                    ControllerErrorKind errorkind = ControllerErrorKind.bkBrak;
                    boolean bladSterownika = false;

                    // stacyjka
                    if (!stacyjkaWlaczona) {
                        errorkind = ControllerErrorKind.bkBrakStacyjki;
                        bladSterownika = true;
                    }

                    // obroty
                    if (!obrotyWlaczone) {
                        errorkind = ControllerErrorKind.bkBrakObrotow;
                        bladSterownika = true;
                    }

                    if (service.controller.gasPressureAlarm) {
                        errorkind = ControllerErrorKind.bkMinimalnegoCisnieniaGaz;
                        bladSterownika = true;
                    }

                    if (service.controller.hasActiveErrors()) {
                        errorkind = ControllerErrorKind.bkBiezaceBledySterownika;
                        bladSterownika = true;
                    }

                    if (bladSterownika) {
                        service.reportControllerError(errorkind);
                        return;
                    }

                    // wyznaczenie mnoznika TECH w trakcie pracy na gazie
                    if (service.calibrationStep >= 6 && service.controller.getSetting(63).getValue() == 1
                            && service.calibrationFuel == CalibrationFuel.tpkGaz
                            && (service.controller.getFuelState() == 2 || service.controller.getFuelState() == 4)) {
                        // Live TECH multiplier, computed only from step 6 on, with setting 63 = 1,
                        // gas as the target and fuel state 2 or 4. pressure is sensor 4 plus
                        // sensor 3 in hundredths. For example, 1.2 and 0.3 give 150; offset 50
                        // applies because that is under 200, unless setting 0 is 1 (offset =
                        // setting 7 + 30) or 2 (offset 0), so tempRpmTable is read at 200.
                        int pressure = (int) ((service.controller.getSensor(4).getValue() + service.controller.getSensor(3).getValue()) * 100.0);
                        int offset = 0;
                        if (pressure < 200) {
                            offset = 50;
                        }
                        if (service.controller.getSetting(0).value == 1) {
                            offset = service.controller.getSetting(7).value + 30;
                        } else if (service.controller.getSetting(0).value == 2) {
                            offset = 0;
                        }
                        int tempRpmCorrection = service.tempRpmTable[offset + pressure];
                        // Gas temperature is shifted by 128 to index gasTempTable. The product
                        // with tempRpmCorrection is scaled twice by 1/128 and then by 100 to index
                        // multiplierTable.
                        int gasTempIndex = (int) (service.controller.getSensor(6).getValue() + 128.0);
                        int tableIndex = (int) (0.0078125 * (int) (service.gasTempTable[gasTempIndex] * (0.0078125 * tempRpmCorrection)) * 100.0);
                        int multiplier = service.multiplierTable[tableIndex];
                        // The table value is clamped to 70..200 and smoothed by service.filter
                        // with window 20. The filter state is kept in
                        // calibration.multiplierFilterState between frames.
                        if (multiplier < 70) {
                            multiplier = 70;
                        }
                        double target = multiplier > 200 ? 200 : multiplier;
                        FilterResult output = service.filter(target, service.calibration.multiplierFilterState, 20);
                        service.calibration.multiplierFilterState = output.state;
                        int filtered = (int) output.value;
                        service.controller.setSettingValue(55, filtered);
                        // Setting 55 always takes the filtered value locally, but it is written to
                        // the controller only after moving by 2 or more since the last write. A
                        // change from 120 to 121 is not sent; 120 to 122 is.
                        if (Math.abs(service.lastMultiplier - filtered) >= 2) {
                            service.log("Zmiana mno\u017cnika TECH - " + String.valueOf(filtered));
                            service.lastMultiplier = filtered;
                            service.writeSetting(55, filtered);
                        }
                    }

                    // The engine is on the required fuel when the target is petrol with fuel state
                    // 1, or gas with fuel state 2; fuel state 4 does not count. Being on it resets
                    // switchPhase, and phase 3 goes back to 0 on the next mismatch.
                    boolean naWymaganymPaliwie;
                    if (service.calibrationFuel == CalibrationFuel.tpkBenzyna && service.controller.getFuelState() == 1
                            || service.calibrationFuel == CalibrationFuel.tpkGaz && service.controller.getFuelState() == 2) {
                        naWymaganymPaliwie = true;
                        service.switchPhase = 0;
                    } else {
                        naWymaganymPaliwie = false;
                        if (service.switchPhase == 3) {
                            service.switchPhase = 0;
                        }
                    }

                    // przelaczanie na wymagane paliwo
                    if (!naWymaganymPaliwie) {
                        // Switch sequence, one step per frame. Phase 0 requests petrol; phase 1
                        // waits 20 frames, then requests gas if gas is the target; phase 2 waits
                        // 100 more frames. If the fuel is still wrong after that, the sequence
                        // starts again. Each of these frames zeroes progress and returns.
                        switch (service.switchPhase) {
                            case 0:
                                service.quickSwitchToPetrol();
                                service.switchPhase++;
                                break;

                            case 1:
                                service.switchTicks++;
                                if (service.switchTicks >= 20) {
                                    if (service.calibrationFuel == CalibrationFuel.tpkGaz) {
                                        service.quickSwitchToGas();
                                    }
                                    service.switchPhase++;
                                    service.switchTicks = 0;
                                }
                                break;

                            case 2:
                                service.switchTicks++;
                                if (service.switchTicks >= 100) {
                                    service.switchTicks = 0;
                                    service.switchPhase = 3;
                                }
                                break;

                            default:
                                break;
                        }

                        service.testProgress = 0.0;
                        service.sendEvent(62);
                        service.sendToHandler(5, frameCopy);
                        return;
                    }

                    // kontrola obrotow
                    boolean rpmTooHigh = service.controller.getSensor(1).getValue() > 1200.0;
                    boolean rpmTooLow = service.controller.getSensor(1).getValue() < 500.0;
                    boolean rpmOk = !rpmTooHigh && !rpmTooLow;
                    if (!rpmOk && !service.ignoreRpmCheck) {
                        if (rpmTooHigh) {
                            service.pressureCheck = PressureCheckKind.kpObrotyZaWysokie;
                        } else if (rpmTooLow) {
                            service.pressureCheck = PressureCheckKind.kpObrotyZaNiskie;
                        }
                        service.sendEvent(61);
                        service.sendToHandler(5, frameCopy);
                        return;
                    }

                    // kontrola cisnienia kolektora
                    boolean mapTooHigh = service.controller.getSensor(3).getValue() > 0.8;
                    boolean mapTooLow = service.controller.getSensor(3).getValue() < 0.1;
                    boolean mapOk = !mapTooHigh && !mapTooLow;
                    if (!mapOk && !service.ignoreMapCheck && !service.mapCheckOverride) {
                        if (mapTooHigh) {
                            service.pressureCheck = PressureCheckKind.kpCisKolektoraZaWysokie;
                        } else if (mapTooLow) {
                            service.pressureCheck = PressureCheckKind.kpCisKolektoraZaNiskie;
                        }
                        service.sendEvent(61);
                        service.sendToHandler(5, frameCopy);
                        return;
                    }

                    // kontrola temperatury reduktora
                    double minT = 0.0;
                    // minT is 50 when setting 8 is 0, 20 when it is 1, and 0 for any other value.
                    // The low limit is tested first when the reason is recorded.
                    if (service.controller.getSetting(8).value == 0) {
                        minT = 50.0;
                    } else if (service.controller.getSetting(8).value == 1) {
                        minT = 20.0;
                    }
                    boolean tempTooHigh = service.controller.getSensor(5).getValue() > 110.0;
                    boolean tempTooLow = service.controller.getSensor(5).getValue() < minT;
                    boolean tempOk = !tempTooHigh && !tempTooLow;
                    if (!tempOk && !service.ignoreReducerTempCheck) {
                        if (tempTooLow) {
                            service.pressureCheck = PressureCheckKind.kpTempRedZaNiska;
                        } else if (tempTooHigh) {
                            service.pressureCheck = PressureCheckKind.kpTempRedZaWysoka;
                        }
                        service.sendEvent(61);
                        service.sendToHandler(5, frameCopy);
                        return;
                    }

                    // Event 61 is also sent on frames that pass every check.
                    service.sendEvent(61);

                    // While skipFrames is positive, each frame uses up one of them for the
                    // settings test or the connection-test progress instead of calibration.
                    if (service.skipFrames > 0.0) {
                        service.skipFrames -= 1.0;

                        if (service.settingsTestFrames > 0) {
                            service.testSettings();
                        } else if (service.connectionTest) {
                            service.engineTest = EngineTestKind.ekTestPodlaczenia;
                            service.testProgress += 1.0;
                            service.sendEvent(62);
                        }

                        service.sendToHandler(5, frameCopy);
                        return;
                    }

                    // czasy wtrysku poszczegolnych wtryskiwaczy
                    service.calibration.injectorTimes[0] = service.controller.getLiveValue(13);
                    service.calibration.injectorTimes[1] = service.controller.getLiveValue(15);
                    service.calibration.injectorTimes[2] = service.controller.getLiveValue(17);
                    service.calibration.injectorTimes[3] = service.controller.getLiveValue(19);
                    service.calibration.injectorTimes[4] = service.controller.getLiveValue(21);
                    service.calibration.injectorTimes[5] = service.controller.getLiveValue(23);
                    service.calibration.injectorTimes[6] = service.controller.getLiveValue(25);
                    service.calibration.injectorTimes[7] = service.controller.getLiveValue(27);

                    // resetFilters is used up before filtering, so filters and history start fresh
                    // on this very frame.
                    if (service.resetFilters) {
                        service.resetFilters = false;

                        service.calibration.clearFilters();
                        service.calibration.clearHistory();
                    }

                    // Each input goes through service.filter with window 20, and its state is
                    // written back so the next frame continues from it.
                    FilterResult output = service.filter(service.controller.getLiveValue(1), service.calibration.rpmFilterState, 20);
                    service.calibration.rpmFiltered = output.value;
                    service.calibration.rpmFilterState = output.state;

                    output = service.filter(service.controller.getLiveValue(2), service.calibration.loadFilterState, 20);
                    service.calibration.loadFiltered = output.value;
                    service.calibration.loadFilterState = output.state;

                    output = service.filter(service.controller.getLiveValue(3), service.calibration.mapFilterState, 20);
                    service.calibration.mapFiltered = output.value;
                    service.calibration.mapFilterState = output.state;

                    output = service.filter(service.controller.getLiveValue(4), service.calibration.gasPressureFilterState, 20);
                    service.calibration.gasPressureFiltered = output.value;
                    service.calibration.gasPressureFilterState = output.state;

                    output = service.filter(service.controller.getLiveValue(5), service.calibration.reducerTempFilterState, 20);
                    service.calibration.reducerTempFiltered = output.value;
                    service.calibration.reducerTempFilterState = output.state;

                    for (i = 0; i < 8; ++i) {
                        output = service.filter(service.calibration.injectorTimes[i], service.calibration.injectorFilterState[i], 20);
                        service.calibration.injectorFiltered[i] = output.value;
                        service.calibration.injectorFilterState[i] = output.state;
                    }

                    // Average and deviation both take setting 1 as the injector count.
                    service.calibration.currentAverage = service.calibration.computeAverage(service.controller.getSetting(1).value);
                    service.calibration.currentDeviation = service.calibration.computeDeviation(service.controller.getSetting(1).value);

                    int reducerTemp = (int) service.controller.getLiveValue(5);

                    // powrot do poczatku kalibracji przy zmianie temperatury reduktora
                    if (service.calibrationStep >= 6 && reducerTemp < 70) {
                        // From step 6 on, with reducer temperature under 70, a move of more than 5
                        // degrees from the filtered value restarts at step 6 and saves the
                        // conditions again. For example, a filtered 60.0 with a current 54
                        // restarts; a current 55 does not.
                        if (service.calibration.reducerTempFiltered - 5.0 > reducerTemp) {
                            service.log("\nTemp reduktora spad\u0142a o >= 5 stopni - powr\u00f3t \n");
                            service.calibrationStep = 6;
                            service.calibration.reducerTempFiltered = reducerTemp;
                            service.resetFilters = true;
                            service.saveConditions = true;
                        } else if (service.calibration.reducerTempFiltered + 5.0 < reducerTemp) {
                            service.log("\nTemp reduktora wzros\u0142a o >= 5 stopni - powr\u00f3t \n");
                            service.calibrationStep = 6;
                            service.calibration.reducerTempFiltered = reducerTemp;
                            service.resetFilters = true;
                            service.saveConditions = true;
                        }
                    }

                    if (service.saveCalibration) {
                        service.saveCalibration = false;

                        service.log("\n\nZapis kalibracja\n\n");

                        // The petrol average is stored in units of 0.0005 across settings 52 and
                        // 53. For example, 2.5 gives 5000, which is 19 * 256 + 136. The whole
                        // settings block 0..255 is then written directly from here, and settings
                        // are read back afterwards.
                        int tmp = (int) (service.calibration.petrolAverage / 0.0005);
                        service.controller.setSettingValue(52, tmp);
                        service.controller.setSettingValue(53, tmp >> 8);

                        sendMapBlock(0, 256);

                        service.readSettings = true;
                    }

                    if (service.saveConditions) {
                        service.saveConditions = false;

                        service.log("\n\nZapis temperatury i ci\u015bnienia kalibracji\n\n");

                        // Conditions are stored as bytes: temperatures shifted by 128 and
                        // pressures in hundredths, each clamped to 255 except manifold pressure.
                        // For example, a gas temperature of 20.0 gives 148, and a gas pressure of
                        // 1.5 gives about 150 after truncation.
                        int gasTemperature = (int) (service.controller.getLiveValue(6) + 128.0);
                        int gasPressure = (int) (service.controller.getLiveValue(4) / 0.01);
                        // The shift by 128 comes after the restart check above, which used the
                        // unshifted temperature.
                        reducerTemp += 128;
                        int manifoldPressure = (int) (service.controller.getLiveValue(3) / 0.01);

                        int gasTemperatureValue = gasTemperature > 255 ? 255 : gasTemperature;
                        int gasPressureValue = gasPressure > 255 ? 255 : gasPressure;
                        int reducerTempValue = reducerTemp > 255 ? 255 : reducerTemp;

                        service.controller.setSettingValue(48, gasTemperatureValue);
                        service.controller.setSettingValue(49, gasPressureValue);
                        service.controller.setSettingValue(50, reducerTempValue);
                        service.controller.setSettingValue(51, manifoldPressure);

                        sendMapBlock(0, 256);

                        service.readSettings = true;

                        service.sendToHandler(5, frameCopy);
                        return;
                    }

                    // Writing the multiplier also sets setMultiplier2d, so sendNextRequest sends
                    // sub-command 0x0f next. Its acknowledgement then triggers a 2D multiplier
                    // read.
                    if (service.writeMultiplier) {
                        service.writeMultiplier = false;

                        service.controller.setSettingValue(54, service.multiplierValue);
                        service.writeSetting(54, service.multiplierValue);

                        service.setMultiplier2d = true;

                        service.sendToHandler(5, frameCopy);
                        return;
                    }

                    // kroki kalibracji wolnych obrotow
                    switch (service.calibrationStep) {
                        // Steps 0 to 5 only wait. Each frame advances one step once
                        // startDelayFirst (for steps 0 to 2) or startDelaySecond (for 3 to 5) is
                        // false.
                        case 0:
                        case 1:
                        case 2:
                            if (!service.startDelayFirst) {
                                service.calibrationStep++;
                            }
                            break;

                        case 3:
                        case 4:
                        case 5:
                            if (!service.startDelaySecond) {
                                service.calibrationStep++;
                            }
                            break;

                        case 6: {
                            // Step 6 starts idle calibration on petrol. It resets filters, history
                            // and samples, sets defaults (setting 24 by device mode, 54 = 120, 55
                            // from setting 8, 56 = 128), and queues the multiplier and condition
                            // writes for the following frames.
                            service.log("KALIBRACJA WOLNE OBROTY - rozpocz\u0119cie\n");
                            service.log("KALIBRACJA WOLNE OBROTY - sprawdzanie skok\u00f3w temp reduktora - aktywne \n");
                            service.techCalibration = false;
                            service.techCalibrationDone = false;
                            service.resetFilters = true;
                            service.calibrationPhase = 1;
                            service.engineTest = EngineTestKind.ekWolneObroty;
                            service.calibrationFuel = CalibrationFuel.tpkBenzyna;
                            service.testProgress = 0.0;
                            service.stepTicks = 0.0;
                            service.setCalibrationOutput(0);
                            service.calibration.clearHistory();
                            service.calibration.clearFilters();
                            service.calibration.clearSamples();
                            // phaseDuration 999 holds only until step 7 sets it to 200.
                            service.phaseDuration = 999;
                            if (service.getDeviceMode() == DeviceMode.Standard) {
                                service.controller.setSettingValue(24, 0);
                                service.controller.setSettingValue(54, 120);
                            } else if (service.getDeviceMode() == DeviceMode.TECH) {
                                service.controller.setSettingValue(24, 60);
                            }
                            service.controller.setSettingValue(54, 120);
                            int tool = service.controller.getSetting(8).getValue();
                            if (tool == 0) {
                                service.controller.setSettingValue(55, 180);
                            } else if (tool == 1) {
                                service.controller.setSettingValue(55, 120);
                            }
                            service.controller.setSettingValue(56, 128);
                            service.multiplierValue = service.controller.getSetting(54).getValue();
                            service.writeMultiplier = true;
                            service.saveConditions = true;
                            service.calibrationStep++;
                            break;
                        }

                        case 7:
                        case 11: {
                            // Steps 7 and 11 each run 200 petrol frames. Step 7 also records a
                            // sample per injector and the overall minimum and maximum, while step
                            // 11 reuses those stored samples.
                            switch (service.calibrationStep) {
                                case 7:
                                    service.calibrationPhase = 2;
                                    break;
                                case 11:
                                    service.calibrationPhase = 6;
                                    break;
                                default:
                                    break;
                            }
                            service.engineTest = EngineTestKind.ekWolneObroty;
                            service.calibrationFuel = CalibrationFuel.tpkBenzyna;
                            service.phaseDuration = 200;
                            int injectors = service.controller.getSetting(1).getValue();
                            // After 200 frames, the petrol average is the mean of the samples
                            // equal to neither the maximum nor the minimum. For example, 2.0, 2.1,
                            // 2.2 and 2.3 give 2.15.
                            if (service.stepTicks >= 200) {
                                service.stepTicks = 0.0;
                                service.testProgress = 0.0;
                                // srednia bez wartosci skrajnych
                                double sum = 0.0;
                                int counted = 0;
                                for (int k = 0; k < injectors; k++) {
                                    if (((Float) service.calibration.petrolSamples.get(k)).floatValue() != service.calibration.maxSample
                                            && ((Float) service.calibration.petrolSamples.get(k)).floatValue()
                                            != service.calibration.minSample) {
                                        sum += ((Float) service.calibration.petrolSamples.get(k)).floatValue();
                                        counted++;
                                    }
                                }
                                service.calibration.petrolAverage = sum / counted;
                                service.calibrationStep++;
                                break;
                            }
                            if (service.calibrationStep == 7) {
                                for (int k = 0; k < injectors; k++) {
                                    if (service.calibration.injectorFiltered[k] > service.calibration.maxSample) {
                                        service.calibration.maxSample = service.calibration.injectorFiltered[k];
                                    }
                                    if (service.calibration.injectorFiltered[k] < service.calibration.minSample) {
                                        service.calibration.minSample = service.calibration.injectorFiltered[k];
                                    }
                                    // petrolSamples holds the latest filtered value for each
                                    // injector, while the minimum and maximum track every frame of
                                    // the step.
                                    service.calibration.petrolSamples.set(k, service.calibration.injectorFiltered[k]);
                                }
                            }
                            service.stepTicks += 1.0;
                            service.testProgress += 1.0;
                            break;
                        }

                        case 8:
                            // Step 8 switches the target to gas and enables TECH calibration in
                            // TECH mode. It picks the calibration output from setting 125: 0 or 1
                            // give 85 (255 with maxOutput), 2 gives 255, and other values leave
                            // the output as it is. saveCalibration stores the petrol average on
                            // the next frame.
                            service.calibrationPhase = 3;
                            if (service.getDeviceMode() == DeviceMode.TECH) {
                                service.techCalibration = true;
                                service.techCalibrationDone = false;
                            } else {
                                service.techCalibration = false;
                            }
                            service.engineTest = EngineTestKind.ekWolneObroty;
                            service.calibrationFuel = CalibrationFuel.tpkGaz;
                            service.calibration.stableCount = 0;
                            switch (service.controller.getSetting(125).getValue()) {
                                case 0:
                                case 1:
                                    if (!service.maxOutput) {
                                        service.setCalibrationOutput(85);
                                        break;
                                    }
                                    service.setCalibrationOutput(255);
                                    break;
                                case 2:
                                    service.setCalibrationOutput(255);
                                    break;
                                default:
                                    break;
                            }
                            service.saveCalibration = true;
                            service.calibrationStep++;
                            break;

                        case 9:
                        case 13: {
                            // Steps 9 and 13 run on gas, tuning setting 54 until the gas average
                            // matches the petrol average. At 320 frames the counters restart
                            // without leaving the step; the step is left only when stableCount
                            // passes 10.
                            service.engineTest = EngineTestKind.ekWolneObroty;
                            service.calibrationFuel = CalibrationFuel.tpkGaz;
                            service.phaseDuration = 320;
                            switch (service.calibrationStep) {
                                case 9:
                                    service.calibrationPhase = 4;
                                    break;
                                case 13:
                                    service.calibrationPhase = 8;
                                    break;
                                default:
                                    break;
                            }
                            if (service.stepTicks >= 320) {
                                service.stepTicks = 0.0;
                                service.testProgress = 0.0;
                                break;
                            }
                            // A gap over 5 between the averages restarts at step 6. A gap under
                            // 0.007 counts as a stable frame, and more than 10 stable frames move
                            // to the next step and save the conditions.
                            double delta = service.calibration.petrolAverage - service.calibration.currentAverage;
                            double correction = 100.0 * delta;
                            int multiplier = service.controller.getSetting(54).getValue();
                            if (Math.abs(delta) > 5) {
                                service.log("Delta > " + String.valueOf(5) + " - restart wolnych obrot\u00f3w");
                                service.calibrationStep = 6;
                                return;
                            }
                            if (Math.abs(delta) < 0.007) {
                                service.log("Delta < " + String.valueOf(0.007));
                                service.calibration.stableCount++;
                            }
                            if (service.calibration.stableCount > 10) {
                                service.log("LicznikZgosno\u015b\u0107i > " + String.valueOf(10));
                                service.testProgress = 0.0;
                                service.stepTicks = 0.0;
                                service.calibrationStep++;
                                service.saveConditions = true;
                            }
                            // A multiplier outside 50..250 ends calibration with the matching
                            // error.
                            if (multiplier > 250.0) {
                                service.reportControllerError(ControllerErrorKind.bkBladMnoznikaMaxWart);
                                return;
                            }
                            if (multiplier < 50.0) {
                                service.reportControllerError(ControllerErrorKind.bkBladMnoznikaMinWart);
                                return;
                            }
                            // korekta mnoznika co 20 ramek
                            if (service.stepTicks == 0.0 || service.stepTicks % 20.0 == 0.0) {
                                int newMultiplier;
                                if (correction > 0.0) {
                                    if (Math.abs(correction) > 7.0) {
                                        correction = 3.0;
                                    }
                                    if (Math.abs(correction) > 5.0) {
                                        correction = 2.0;
                                    }
                                    if (service.calibration.stableCount >= 5 && Math.abs(correction) > 3.0) {
                                        correction = 3.0;
                                    }
                                    if (service.calibration.stableCount >= 10) {
                                        correction = 1.0;
                                    }
                                    newMultiplier = (int) (multiplier - correction);
                                } else if (correction < 0.0) {
                                    if (Math.abs(-correction) > 7.0) {
                                        correction = -3.0;
                                    }
                                    if (Math.abs(-correction) > 5.0) {
                                        correction = -2.0;
                                    }
                                    if (service.calibration.stableCount >= 5 && Math.abs(-correction) > 3.0) {
                                        correction = -3.0;
                                    }
                                    if (service.calibration.stableCount >= 10) {
                                        correction = -1.0;
                                    }
                                    newMultiplier = (int) (multiplier + -correction);
                                } else {
                                    newMultiplier = multiplier;
                                }
                                service.multiplierValue = newMultiplier;
                                service.controller.setSettingValue(54, newMultiplier);
                                service.writeMultiplier = true;
                                multiplier = newMultiplier;
                            }
                            // The last correction and delta are kept on the service, together with
                            // the multiplier as a fraction of 100.
                            service.lastCorrection = correction * 0.01;
                            service.lastDelta = delta;
                            service.lastMultiplierRatio = multiplier * 0.01;
                            service.stepTicks += 1.0;
                            service.testProgress += 1.0;
                            break;
                        }

                        case 10:
                            // Steps 10, 12 and 14 each last one frame and only change the target
                            // fuel and phase. Step 12 also forces output 255 and resets
                            // stableCount before step 13.
                            service.calibrationPhase = 5;
                            service.engineTest = EngineTestKind.ekWolneObroty;
                            service.calibrationFuel = CalibrationFuel.tpkBenzyna;
                            service.calibrationStep++;
                            break;

                        case 12:
                            service.calibrationPhase = 7;
                            service.engineTest = EngineTestKind.ekWolneObroty;
                            service.calibrationFuel = CalibrationFuel.tpkGaz;
                            service.setCalibrationOutput(255);
                            service.calibration.stableCount = 0;
                            service.calibrationStep++;
                            break;

                        case 14:
                            service.calibrationPhase = 9;
                            service.engineTest = EngineTestKind.ekWolneObroty;
                            service.calibrationFuel = CalibrationFuel.tpkBenzyna;
                            service.calibrationStep++;
                            break;

                        case 15:
                            // Step 15 fills the progress, skips five frames, and in TECH mode
                            // queues a mixture of 100 before the final step.
                            service.calibrationPhase = 10;
                            service.engineTest = EngineTestKind.ekWolneObroty;
                            service.calibrationFuel = CalibrationFuel.tpkBenzyna;
                            service.testProgress = service.phaseDuration;
                            service.skipFrames = 5.0;
                            if (service.getDeviceMode() == DeviceMode.TECH) {
                                service.mixture = 100;
                                service.controller.setSettingValue(65, service.mixture);
                                service.changeMixture = true;
                            }
                            service.calibrationStep = 16;
                            break;

                        case 16:
                            // Step 16 is final and leaves calibrationStep at 16, so these calls
                            // run again on every later frame while calibrationActive stays set.
                            service.calibrationFinished = true;
                            service.finishCalibration(CalibrationEnd.kzeWolneObroty);
                            service.sendEvent(60);
                            break;

                        default:
                            break;
                    }

                    // postep testu
                    if (service.calibrationActive) {
                        // Progress settings per test: the settings test uses duration 100; the
                        // connection test uses 300 per cylinder plus 150, which is 1350 for 4;
                        // idle calibration uses an offset of 10. progressPercent is
                        // calibrationStep * 10, so 90 at step 9, and event 62 carries it for these
                        // three tests only.
                        boolean otherTest = false;
                        if (service.engineTest == EngineTestKind.ekTestNastaw) {
                            service.phaseDuration = 100;
                            service.progressMin = 0;
                            service.progressOffset = 0;
                            service.calibrationPhase = 0;
                        } else if (service.engineTest == EngineTestKind.ekTestPodlaczenia) {
                            service.phaseDuration = service.controller.getSetting(1).getValue() * 150 * 2 + 150;
                            service.progressMin = 0;
                            service.progressOffset = 0;
                            service.calibrationPhase = 0;
                        } else if (service.engineTest == EngineTestKind.ekWolneObroty) {
                            service.progressMin = 0;
                            service.progressOffset = 10;
                        } else {
                            otherTest = true;
                        }
                        if (!otherTest) {
                            service.progressPercent = service.calibrationStep * 10;
                            service.sendEvent(62);
                        }
                    }
                } else if (extStatus == 160) {
                    // When calibration is not active, extended status 160 starts it, and the
                    // calibration branch runs from the next live frame.
                    service.calibrationActive = true;
                    service.startCalibration();
                }

                // Only live frames that pass the session-key and pending checks reach this
                // handoff.
                service.sendToHandler(5, frameCopy);
            }
        } else if (serviceid == 0x8c81) { // dane OBD z modulu
            // Module OBD data are taken only when the module is the OBD source. 512 bytes from the
            // payload are copied, and length is reduced to the payload size before handleObdData.
            if (service.getObdSource() == ObdType.obdModul) {
                System.arraycopy(array, 6, dataBuffer, 0, 512);
                length -= 6;
                service.handleObdData(dataBuffer, length);
            }
        } else if (serviceid == 0x8cf1) { // informacje modulu OBD
            // A module info reply clears the read flag and marks the module present, which stops
            // the retry counting in sendNextRequest.
            service.readObdModuleInfo = false;
            service.setObdModuleDetected(true);
            System.arraycopy(array, 6, infoBuffer, 0, 255);
            // Byte 0 = 1 selects the short layout, which has a protocol byte at 49. Otherwise
            // bytes 49 to 53 are options and revision, and bytes 54 to 59 a build time with the
            // year counted from 2000.
            service.moduleInfo.simpleVersion = service.toUnsigned(infoBuffer[0]) == 1;
            service.moduleInfo.programState = service.toUnsigned(infoBuffer[1]);
            service.moduleInfo.deviceType = service.toUnsigned(infoBuffer[10]);
            service.moduleInfo.versionMajor = service.toUnsigned(infoBuffer[11]);
            service.moduleInfo.versionMinor = service.toUnsigned(infoBuffer[12]);
            service.moduleInfo.versionBuild = service.toUnsigned(infoBuffer[13]);
            service.moduleInfo.description = "";
            service.moduleInfo.name = "";
            StringBuilder builder = new StringBuilder();
            // The name is bytes 17 to 48, read as 32 single-byte characters and trimmed.
            for (i = 17; i <= 48; i++) {
                builder.append((char) service.toUnsigned(infoBuffer[i]));
            }
            service.moduleInfo.name = builder.toString().trim();
            builder.setLength(0);
            if (service.moduleInfo.simpleVersion) {
                service.moduleInfo.protocol = service.toUnsigned(infoBuffer[49]);
                service.moduleInfo.versionText = builder.append(service.moduleInfo.versionMajor).append(".")
                        .append(service.moduleInfo.versionMinor).toString();
            } else {
                service.moduleInfo.protocol = 0;
                service.moduleInfo.optionA = service.toUnsigned(infoBuffer[49]);
                service.moduleInfo.optionB = service.toUnsigned(infoBuffer[50]);
                service.moduleInfo.optionC = service.toUnsigned(infoBuffer[51]);
                service.moduleInfo.revision = service.toUnsigned(infoBuffer[52]);
                service.moduleInfo.optionD = service.toUnsigned(infoBuffer[53]);
                int year = service.toUnsigned(infoBuffer[54]);
                int month = service.toUnsigned(infoBuffer[55]);
                int day = service.toUnsigned(infoBuffer[56]);
                int hour = service.toUnsigned(infoBuffer[57]);
                int minute = service.toUnsigned(infoBuffer[58]);
                int second = service.toUnsigned(infoBuffer[59]);
                Calendar instance = Calendar.getInstance();
                instance.clear();
                instance.set(Calendar.YEAR, year + 2000);
                instance.set(Calendar.MONTH, month - 1); // months count from 0
                instance.set(Calendar.DAY_OF_MONTH, day);
                instance.set(Calendar.HOUR, hour);
                instance.set(Calendar.MINUTE, minute);
                instance.set(Calendar.SECOND, second);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                service.moduleInfo.buildDate = format.format(instance.getTime());
                // The long version text is major.minor.revision, followed by three spaces and the
                // build time in parentheses.
                service.moduleInfo.versionText = builder.append(service.moduleInfo.versionMajor).append(".")
                        .append(service.moduleInfo.versionMinor).append(".").append(service.moduleInfo.revision)
                        .append("   (").append(service.moduleInfo.buildDate).append(")").toString();
            }
            service.sendToHandler(44, frameCopy);
        } else if (serviceid == 0x8c8b) { // nastawy modulu OBD
            // Module settings fill settings 192 to 230 from frame bytes 198 to 236, so the payload
            // is indexed by setting number.
            service.readObdModuleSettings = false;
            for (i = 192; i < 231; i++) {
                service.controller.setSettingValue(i, service.toUnsigned(array[i + 6]));
            }
            service.onSettingsRead();
            service.sendEvent(17);
        } else if (serviceid == 0x8c87 || serviceid == 0x2a87) { // pidy wspierane
            // One branch answers both the controller reply (0x2a87) and the module reply (0x8c87),
            // so both read flags are cleared.
            service.readObdSupportedPids = false;
            service.readModuleSupportedPids = false;
            service.parseSupportedPids(array, length);
            service.sendEvent(51);
        } else if (serviceid == 0x8c85 || serviceid == 0x2a85) { // pidy zaznaczone
            service.readModuleSelectedPids = false;
            service.readObdSelectedPids = false;
            service.obd.clearFlags();
            // Byte 6 gives how many of the listed PIDs are selected, and the PIDs start at byte 8.
            // The first selectedCount get setCodeFlags(pid, true, false) and the rest get (false,
            // true). For example, a count of 2 with PIDs in bytes 8 to 11 marks the first two.
            int selectedCount = service.toUnsigned(array[6]);
            int index = 0;
            for (i = 8; i < length; i++) {
                int pid = service.toUnsigned(array[i]);
                if (index < selectedCount) {
                    service.obd.setCodeFlags(pid, true, false);
                } else {
                    service.obd.setCodeFlags(pid, false, true);
                }
                index++;
            }
            service.sendEvent(54);
        } else if (serviceid == 0x2230) { // korekty OBD benzyna bank 1
            // OBD correction banks use the same row-major layout from byte 6 as the fuel maps.
            service.readObdPetrolBank1 = false;
            for (i = 0; i < service.controller.info.getRows(); ++i) {
                for (int j = 0; j < service.controller.info.getColumns(); ++j) {
                    service.obdPetrolBank1[i][j] = service.toUnsigned(array[service.controller.info.getColumns() * i + j + 6]);
                }
            }
            service.sendEvent(55);
        } else if (serviceid == 0x2231) { // korekty OBD gaz bank 1
            service.readObdGasBank1 = false;
            for (i = 0; i < service.controller.info.getRows(); ++i) {
                for (int j = 0; j < service.controller.info.getColumns(); ++j) {
                    service.obdGasBank1[i][j] = service.toUnsigned(array[service.controller.info.getColumns() * i + j + 6]);
                }
            }
            service.sendEvent(55);
        } else if (serviceid == 0x22b0) { // mnoznik 2D
            service.readMultiplier2d = false;
            // The 2D multiplier takes getMultiplierSize() bytes, one per entry from byte 6.
            for (i = 0; i < service.controller.info.getMultiplierSize(); i++) {
                service.multiplier2d[i] = service.toUnsigned(array[i + 6]);
            }
        } else if (serviceid == 0x2232) { // korekty OBD benzyna bank 2
            service.readObdPetrolBank2 = false;
            for (i = 0; i < service.controller.info.getRows(); ++i) {
                for (int j = 0; j < service.controller.info.getColumns(); ++j) {
                    service.obdPetrolBank2[i][j] = service.toUnsigned(array[service.controller.info.getColumns() * i + j + 6]);
                }
            }
            service.sendEvent(55);
        } else if (serviceid == 0x2233) { // korekty OBD gaz bank 2
            service.readObdGasBank2 = false;
            for (i = 0; i < service.controller.info.getRows(); ++i) {
                for (int j = 0; j < service.controller.info.getColumns(); ++j) {
                    service.obdGasBank2[i][j] = service.toUnsigned(array[service.controller.info.getColumns() * i + j + 6]);
                }
            }
            service.sendEvent(55);
        } else if (serviceid == 0x22a0) { // korekty po obrotach 1
            service.readRpmCorrections1 = false;
            for (i = 0; i < service.controller.info.getRows(); ++i) {
                for (int j = 0; j < service.controller.info.getColumns(); ++j) {
                    service.rpmCorrections1[i][j] = service.toUnsigned(array[service.controller.info.getColumns() * i + j + 6]);
                }
            }
            // The second RPM correction table is requested only when the controller has one, right
            // after the first arrives.
            if (service.controller.hasSecondRpmMap()) {
                service.readRpmCorrections2 = true;
            }
            service.sendEvent(57);
        } else if (serviceid == 0x2240) { // korekty po obrotach 2
            service.readRpmCorrections2 = false;
            for (i = 0; i < service.controller.info.getRows(); ++i) {
                for (int j = 0; j < service.controller.info.getColumns(); ++j) {
                    service.rpmCorrections2[i][j] = service.toUnsigned(array[service.controller.info.getColumns() * i + j + 6]);
                }
            }
            service.sendEvent(57);
        } else if (serviceid == 0x2291) { // korekta od temp. reduktora
            service.readReducerTempCorrection = false;
            // Correction tables take every payload byte, so the target array must hold the full
            // payload.
            for (i = 6; i < length; i++) {
                service.reducerTempCorrection[i - 6] = service.toUnsigned(array[i]);
            }
            service.sendEvent(56);
        } else if (serviceid == 0x2292) { // korekta od temp. gazu
            service.readGasTempCorrection = false;
            for (i = 6; i < length; i++) {
                service.gasTempCorrection[i - 6] = service.toUnsigned(array[i]);
            }
            service.sendEvent(56);
        } else if (serviceid == 0x2290) { // korekta od cisnienia gazu
            service.readGasPressureCorrection = false;
            for (i = 6; i < length; i++) {
                service.gasPressureCorrection[i - 6] = service.toUnsigned(array[i]);
            }
            service.sendEvent(56);
        } else if (serviceid == 0x2a03) { // biezace bledy OBD - sterownik
            // Current OBD codes: 512 payload bytes are copied, and length is reduced to the
            // payload size. Receiving them sets the pending-codes flag for the same source, so
            // sendNextRequest asks for the pending codes next.
            System.arraycopy(array, 6, storedCodesBuffer, 0, 512);
            service.readObdPendingErrors = true;
            length -= 6;
            service.obd.decodeStoredCodes(storedCodesBuffer, length, service.dtcDictionary);
            service.sendEvent(52);
        } else if (serviceid == 0x8c03) { // biezace bledy OBD - modul
            // Module version of the branch above; it raises readModulePendingErrors so service
            // 0x0c is asked next.
            System.arraycopy(array, 6, storedCodesBuffer, 0, 512);
            service.readModulePendingErrors = true;
            length -= 6;
            service.obd.decodeStoredCodes(storedCodesBuffer, length, service.dtcDictionary);
            service.sendEvent(52);
        } else if (serviceid == 0x2a07) { // oczekujace bledy OBD - sterownik
            // Pending codes close the chain: no further read is triggered here.
            System.arraycopy(array, 6, pendingCodesBuffer, 0, 512);
            length -= 6;
            service.obd.decodePendingCodes(pendingCodesBuffer, length, service.dtcDictionary);
            service.sendEvent(53);
        } else if (serviceid == 0x8c07) { // oczekujace bledy OBD - modul
            System.arraycopy(array, 6, pendingCodesBuffer, 0, 512);
            length -= 6;
            service.obd.decodePendingCodes(pendingCodesBuffer, length, service.dtcDictionary);
            service.sendEvent(53);
        } else if (serviceid == 0x2a04 || serviceid == 0x8c04) { // kasowanie bledow OBD
            service.onObdErrorsCleared();
        } else if ((serviceid == 0x2490 || serviceid == 0x2491 || serviceid == 0x2492) && service.reloadAfterWrite) {
            service.reloadAfterWrite = false;
            service.readSettings = true;
        }
    }

    /**
     * Picks the link from the service's current connection type, not from the constructor that
     * ran. Stream write errors are swallowed, and FTDI writes go straight to ftdiDevice.
     */
    private void writeToDevice(byte[] buffer, int lengthOfBuffer) {
        if ((service.getConnectionType() == ConnectionType.rjBluetooth) || (service.getConnectionType() == ConnectionType.rjWIFI)) {
            try {
                outStream.write(buffer, 0, lengthOfBuffer);
            } catch (IOException e) {
            }
        } else if (service.getConnectionType() == ConnectionType.rjFtdi)
            ftdiDevice.write(buffer, lengthOfBuffer);
    }

    /**
     * Sends at most one frame per call, by fixed priority: writes and commands first, then info
     * and table reads, then OBD code reads, and otherwise the live-frame request. Most flags are
     * cleared only by handleFrame when the reply arrives, so the same request repeats on each call
     * until then. writeSettingsGroup, writeTempPressureCorrections, clearObdErrors and the OBD
     * code reads are cleared here and sent once.
     */
    private void sendNextRequest() {
        // A call made while SerwisAplikacji.sending is set returns without sending. The flag stays
        // set while a frame is built and written.
        if (SerwisAplikacji.sending == false) {
            SerwisAplikacji.sending = true;

            if (service.writeSingleSetting) {
                service.log("Zapis jednej nastawy");

                // The single-setting write uses the sendMapBlock header shape: index, 0, count 1,
                // 0, then the value. Values are cut to bytes, so only indexes up to 255 can be
                // reached.
                sendCommandWithParams(4, 0x8f,
                        service.singleSettingIndex,
                        0,
                        1,
                        0,
                        service.singleSettingValue,
                        -1,
                        -1);

            } else if (service.writeSingleObdSetting) {
                service.log("Zapis jednej nastawy modu\u0142 OBD");

                // Same layout as above, sent to service 12, sub-command 0x8c; the 0x8c8c reply
                // clears the flag.
                sendCommandWithParams(12, 0x8c,
                        service.singleSettingIndex,
                        0,
                        1,
                        0,
                        service.singleSettingValue,
                        -1,
                        -1);
            } else if (service.writeWpgSettings) {
                service.log("Zmiana ustawie\u0144 WPG");
                // The WPG write sends settings 15 to 19. Its flag is cleared by the 0x248f
                // acknowledgement.
                sendMapBlock(15, 5);
            } else if (service.writeInspectionSettings) {
                service.log("Zmiana ustawie\u0144 przegl\u0105du");
                // The inspection write sends settings 120 to 122, also acknowledged by 0x248f.
                sendMapBlock(120, 3);
            } else if (service.writeSettingsGroup) {
                service.log("Grupowe zapisywanie nastaw");

                // The group-write flag is cleared before sending, so the group goes out once and
                // is not repeated if the reply is lost.
                service.writeSettingsGroup = false;

                sendMapBlock(service.groupStart,
                        service.groupLength);
            } else if (service.writeRpmCorrections) {
                service.log("Zapis korekt od obrot\u00f3w " + String.valueOf(service.rpmCorrectionCommand));
                // RPM corrections are sent as the whole grid under rpmCorrectionCommand, with
                // start 0 and a header count of 500.
                sendMatrix(
                        service.rpmCorrectionCommand,
                        0, 0x1f4, service.rpmCorrectionsToWrite);
            } else if (service.writeTempPressureCorrections) {
                service.log("Zapis korekt od temp lub ci\u015bnienia");

                // Cleared before sending, so it goes out once. The 256 correction values are cut
                // to bytes and sent under tempPressureCommand.
                service.writeTempPressureCorrections = false;
                for (int i = 0; i < 256; ++i) {
                    txBuffer[6 + i] = (byte) service.tempPressureCorrections[i];
                }

                sendFrame((byte) 0x04, (byte) service.tempPressureCommand, 256);
            } else if (service.changeActiveInjectors) {
                service.log("Zmiana aktywnych WG");
                // Commands of service 8 carry one parameter byte. Their flags stay set until the
                // matching 0x28xx acknowledgement.
                sendCommand(8, 0x02,
                        service.activeInjectors);
            } else if (service.sendCalibrationStage) {
                service.log("Etap kalibracji");
                sendCommand(8, 0x0b, service.calibrationStage);
            } else if (service.changeMixture) {
                service.log("Suwak mieszanki - zmiana ");
                sendCommand(8, 0x0d, service.mixture);
            } else if (service.changeAlgorithm) {
                service.log("Zmiana algorytmu - TECH");
                sendCommand(8, 0x0e, 1);
            } else if (service.clearErrors) {
                service.log("Kasowanie b\u0142\u0119d\u00f3w ");
                sendCommand(8, 0x09, 0);
            } else if (service.clearObdErrors) {
                // clearObdErrors is one-shot. With no OBD source, nothing is sent on this call.
                service.clearObdErrors = false;

                if (service.getObdSource() == ObdType.obdSterownik) {
                    service.log("Kasowanie b\u0142\u0119d\u00f3w OBD - sterownik ");
                    sendRequest(0x0a, 0x04);
                } else if (service.getObdSource() == ObdType.obdModul) {
                    service.log("Kasowanie b\u0142\u0119d\u00f3w OBD - modu\u0142 ");
                    sendRequest(0x0c, 0x04);
                }
            } else if (service.testBuzzer) {
                service.log("Test buzzera");
                sendCommand(8, 0x11, service.buzzerValue);
            } else if (service.testController) {
                service.log("Test centralki");
                sendCommand(0x08, 0x19, 0);
            } else if (service.testLeak) {
                service.log("Test szczelno\u015bci");
                sendCommand(0x08, 0x14, 0);
            } else if (service.changeWorkMode) {
                service.log("Zmiana trybu pracy");
                sendCommand(0x08, 0x01, 0);
            } else if (service.quickSwitchPetrol) {
                service.log("Szybkie prze\u0142\u0105czenie na benzyn\u0119");
                sendCommand(0x08, 0x18, 0);
            } else if (service.quickSwitchGas) {
                service.log("Szybkie prze\u0142\u0105czenie na gaz");
                sendCommand(0x08, 0x18, 1);
            } else if (service.clearPetrolMap) {
                service.log("Kasuj map\u0119 benyzny");
                sendCommand(0x08, 0x06, 0);
            } else if (service.clearGasMap) {
                service.log("Kasuj map\u0119 gazu");
                sendCommand(0x08, 0x07, 0);
            } else if (service.clearObdPetrolMaps) {
                service.log("Kasuj mapy OBD benzyna");
                sendCommand(0x08, 0x16, 0);
            } else if (service.clearObdGasMaps) {
                service.log("Kasuj mapy OBD gaz");
                sendCommand(0x08, 0x17, 0);
            } else if (service.clearRpmCorrections) {
                service.log("Kasowanie korekt po obrotach");
                sendCommand(0x08, 0x10, 100);
            } else if (service.setMultiplier2d) {
                service.log("Ustawienie Mno\u017cnika 2D - KALIBRACJA");
                sendCommand(0x08, 0x0f, service.multiplierValue);
            } else if (service.factorySettings) {
                service.log("Nastawy FABRYCZNE");
                sendCommand(0x08, 0x03, 0);
            } else if (service.readControllerInfo) {
                service.log("Odczyt informacji sterownika");

                // Each info request draws a new session key from 0 to 255 and sends it as the
                // parameter. Live frames must echo it in byte 6 or handleFrame sets them aside.
                service.sendEvent(50);
                service.controller.setSessionKey(service.random.nextInt(256));

                sendCommand(0x00, 0x00, service.controller.getSessionKey());
            } else if (service.readObdModuleInfo) {
                service.log("Odczyt informacji modu\u0142 OBD");

                // The module info read uses its own random key. The third send drops the read and
                // marks the module absent, unless a reply clears the flag first.
                service.obdModuleKey = service.random.nextInt(256);
                sendCommand(0x0c, 0xf1, service.obdModuleKey);

                service.obdInfoAttempts = service.obdInfoAttempts + 1;

                if (service.obdInfoAttempts == 3) {
                    service.readObdModuleInfo = false;

                    service.setObdModuleDetected(false);
                }
            } else if (service.readSettingsInfo1) {
                // Description pages go out in order 1 to 4 because each flag is tested before the
                // next. Page 1's reply decides which later flags get set.
                service.log("Odczyt infrmacji nastaw - 1");
                sendRequest(0x02, 0x60);
            } else if (service.readSettingsInfo2) {
                service.log("Odczyt infrmacji nastaw - 2");
                sendRequest(0x02, 0x61);
            } else if (service.readSettingsInfo3) {
                service.log("Odczyt infrmacji nastaw - 3");
                sendRequest(0x02, 0x62);
            } else if (service.readSettingsInfo4) {
                service.log("Odczyt infrmacji nastaw - 4");
                sendRequest(0x02, 0x63);
            } else if (service.readObdSupportedPids) {
                service.log("Odczyt pid\u00f3w wspieranych sterownik OBD");
                sendRequest(0x0a, 0x87);
            } else if (service.readObdSelectedPids) {
                service.log("Odczyt pid\u00f3w zaznaczonych sterownik OBD");
                sendRequest(0x0a, 0x85);
            } else if (service.readObdPetrolBank1) {
                service.log("Odczyt korekt OBD Benzyna Bank 1");
                sendRequest(0x02, 0x30);
            } else if (service.readObdGasBank1) {
                service.log("Odczyt korekt OBD Gaz Bank 1");
                sendRequest(0x02, 0x31);
            } else if (service.readObdPetrolBank2) {
                service.log("Odczyt korekt OBD Benzyna Bank 2");
                sendRequest(0x02, 0x32);
            } else if (service.readObdGasBank2) {
                service.log("Odczyt korekt OBD Gaz Bank 2");
                sendRequest(0x02, 0x33);
            } else if (service.readSettings) {
                service.log("Odczyt nastaw");
                // Settings are read only after every description page and OBD bank read above is
                // done, since those come earlier in the chain.
                sendRequest(0x02, 0x80);
            } else if (service.readRpmCorrections1) {
                service.log("Odczyt korekt po obrotach 1");
                sendRequest(0x02, 0xA0);
            } else if (service.readRpmCorrections2) {
                service.log("Odczyt korekt po obrotach 2");
                sendRequest(0x02, 0x40);
            } else if (service.readMultiplier2d) {
                service.log("Odczyt mno\u017cnika 2d");
                sendRequest(0x02, 0xB0);
            } else if (service.readReducerTempCorrection) {
                service.log("Odczyt korekty od temp. reduktora");
                sendRequest(0x02, 0x91);
            } else if (service.readGasTempCorrection) {
                service.log("Odczyt korekty od temp. gazu");
                sendRequest(0x02, 0x92);
            } else if (service.readGasPressureCorrection) {
                service.log("Odczyt korekty od ci\u015b. gazu");
                sendRequest(0x02, 0x90);
            } else if (service.readModuleSupportedPids) {
                service.log("Odczyt pid\u00f3w wspieranych modu\u0142 OBD");
                sendRequest(0x0c, 0x87);
            } else if (service.readModuleSelectedPids) {
                service.log("Odczyt pid\u00f3w zaznaczonych modu\u0142 OBD");
                sendRequest(0x0c, 0x85);
            } else if (service.readObdModuleSettings) {
                service.log("Odczyt nastaw modu\u0142 OBD");
                sendRequest(0x0c, 0x8b);
            } else if (service.readErrors) {
                // odczyt bledow
                sendRequest(0x00, 0x02);
            } else if (service.readPetrolMap) {
                service.log("Odczyt mapy benzyny");
                sendRequest(0x02, 0xc0);
            } else if (service.readGasMap) {
                service.log("Odczyt mapy gazu");
                sendRequest(0x02, 0xd0);
            } else if (service.readObdCurrentErrors) {
                // OBD code reads clear their flags before sending, so each is tried once. A
                // current-code reply then sets the matching pending-code flag.
                service.readObdCurrentErrors = false;
                service.log("Odczyt b\u0142\u0119d\u00f3w OBD bie\u017c\u0105cych - sterownik");
                sendRequest(0x0a, 0x03);
            } else if (service.readModuleCurrentErrors) {
                service.readModuleCurrentErrors = false;
                service.log("Odczyt b\u0142\u0119d\u00f3w OBD bie\u017c\u0105cych - modu\u0142");
                sendRequest(0x0c, 0x03);
            } else if (service.readObdPendingErrors) {
                service.readObdPendingErrors = false;
                service.log("Odczyt b\u0142\u0119d\u00f3w OBD oczekuj\u0105cych - sterownik");
                sendRequest(0x0a, 0x07);
            } else if (service.readModulePendingErrors) {
                service.readModulePendingErrors = false;
                service.log("Odczyt b\u0142\u0119d\u00f3w OBD oczekuj\u0105cych - modu\u0142");
                sendRequest(0x0c, 0x07);
            } else {
                // co 20 ramek odczyt bledow
                if (service.periodicErrorRead) {
                    // With periodicErrorRead set, the counter counts idle calls. When it reaches
                    // 20, readErrors is raised, so the fault read goes out on the next call; the
                    // live request is still sent on this one.
                    if (service.errorReadCounter == 20) {
                        service.readErrors = true;
                        service.errorReadCounter = 0;
                    } else {
                        service.errorReadCounter += 1;
                    }
                }

                // standardowa ramka
                sendRequest(0x06, service.liveFrameCommand);
            }

            SerwisAplikacji.sending = false;
        }
    }

    /**
     * A request with an empty payload, where the data come back in the reply.
     */
    private void sendRequest(int serviceId, int serviceCommand) {
        sendFrame((byte) serviceId, (byte) serviceCommand, 0);
    }

    /**
     * Reads up to lengthOfBuffer bytes into buffer, and stream errors are ignored. run() first
     * asks bytesAvailable, so the read asks only for bytes already waiting.
     */
    private void readFromDevice(byte[] buffer, int lengthOfBuffer) {
        if ((service.getConnectionType() == ConnectionType.rjBluetooth)
                || (service.getConnectionType() == ConnectionType.rjWIFI)) {
            try {
                inStream.read(buffer, 0, lengthOfBuffer);
            } catch (Exception e) {

            }
        } else if (service.getConnectionType() == ConnectionType.rjFtdi) {
            ftdiDevice.read(buffer, lengthOfBuffer);
        }
    }

    /**
     * Event 8 is sent while holding the SerwisAplikacji class lock, the same lock that is held
     * around handleFrame.
     */
    private void notifyDisconnected() {
        synchronized (SerwisAplikacji.class) {
            // koniec polaczenia
            service.sendEvent(8);
        }
    }

    /**
     * Returns how many bytes can be read now: InputStream.available for streams, or the FTDI queue
     * status. An exception or an unknown connection type gives 0, which run() treats as idle.
     */
    private int bytesAvailable() {
        int toReturn = 0;

        if ((service.getConnectionType() == ConnectionType.rjBluetooth)
                || (service.getConnectionType() == ConnectionType.rjWIFI)) {
            try {
                toReturn = inStream.available();
            } catch (Exception e) {
            }
        } else if (service.getConnectionType() == ConnectionType.rjFtdi) {
            toReturn = ftdiDevice.getQueueStatus();
        }

        return toReturn;
    }

    // zamkniecie polaczenia
    public void cancel() {
        // Closes only the object that matches the current connection type.
        // service.connectionThread is cleared under the class lock only when the close did not
        // throw.
        service.trace("Watek po\u0142\u0105czenia - cancel()");

        try {
            if (service.getConnectionType() == ConnectionType.rjBluetooth)
                btSocket.close();
            else if (service.getConnectionType() == ConnectionType.rjFtdi)
                ftdiDevice.close();
            else if (service.getConnectionType() == ConnectionType.rjWIFI) {
                if (wifiSocket != null) {
                    wifiSocket.close();
                }
            }

            synchronized (SerwisAplikacji.class) {
                service.connectionThread = null;
            }
        } catch (IOException e) {
            service.log(e.getMessage());
        }
    }

    // odebrano w jednej ramce
    public void onDataReceived(int communicate, byte[] buffer, int size) {}

    /**
     * Main loop, about every 10 ms: check the link, stop on too many unanswered requests or a
     * wrong controller, send the next request when idle, then read and assemble frames. It ends by
     * return when the link drops, by break after event 8 or 34, or on interrupt.
     */
    @Override
    public void run() {
        service.trace("BEGIN mConnectedThread");

        // buffer gotowy tylko dla 1 ramki
        byte[] buffer = new byte[1024];
        // frameBuffer holds the frame being assembled, always starting at its 0x55 byte, while
        // buffer takes each raw read.
        byte[] frameBuffer = new byte[1024];

        // sendDelay counts passes between requests, bufferedBytes counts the valid bytes in
        // frameBuffer, and ramkaDoUlozenia tells whether a frame start has been found.
        int sendDelay = 0;
        int bufferedBytes = 0;
        boolean ramkaDoUlozenia = false;

        int transmissionErrorCounter;

        // czyszczenie tablicy odbioru
        for (int i = 0; i < 1024; ++i) {
            buffer[i] = 0x00;
            frameBuffer[i] = 0x00;
        }

        // running is set under the class lock, and the loop runs until something clears it or one
        // of the exits below is taken.
        synchronized (SerwisAplikacji.class) {
            // uaktywnienie watka
            service.running = true;
            transmissionErrorCounter = 0;
        }

        while (service.running) {
            // sprawdzanie, czy polaczenie jest aktywne
            if (service.getConnectionType() == ConnectionType.rjBluetooth) {
                // An adapter that is off, a closed FTDI device or a Wi-Fi socket no longer
                // connected ends the thread after event 8. A null Wi-Fi socket is not checked.
                if (SerwisAplikacji.bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                    notifyDisconnected();
                    return;
                }
            } else if (service.getConnectionType() == ConnectionType.rjFtdi) {
                if (!ftdiDevice.isOpen()) {
                    notifyDisconnected();
                    return;
                }
            } else if (service.getConnectionType() == ConnectionType.rjWIFI) {
                if (wifiSocket != null) {
                    if (!wifiSocket.isConnected()) {
                        notifyDisconnected();
                        return;
                    }
                }
            }

            // transmissionErrorCounter grows by one per request sent and resets on every valid
            // frame, so 101 requests without a valid reply end the loop with event 8.
            if (transmissionErrorCounter > 100) {
                service.log("iLicznikPrzekroczen >= maxLicznikaBledowTransmisji");

                synchronized (SerwisAplikacji.class) {
                    service.sendEvent(8);
                }

                break;
            }

            // wrongController is set by the info reply for a foreign company id, and stops the
            // loop on the next pass after event 34.
            if (service.wrongController) {
                service.log("KONTROLA FIRMY -> APLIKACJA NIE DO TEGO STEROWNIKA");

                synchronized (SerwisAplikacji.class) {
                    service.sendEvent(34);
                }

                break;
            }

            int available = bytesAvailable();

            // wysylka kolejnego zapytania co 11 cykli, gdy nic nie jest odbierane
            if (--sendDelay < 1 && !ramkaDoUlozenia && available == 0) {
                // --sendDelay runs on every pass. A request goes out only when sendDelay has
                // dropped below 1, no partial frame is waiting and nothing is available; sendDelay
                // is then set to 11. Requests are therefore at least 11 passes apart, about 110 ms
                // with the 10 ms sleep.
                sendNextRequest();
                ++transmissionErrorCounter;
                sendDelay = 11;
            }

            if (available > 0) {
                // Reads are capped at 1024 bytes, the size of both buffers.
                if (available > 1024) available = 1024;

                readFromDevice(buffer, available);

                // While a frame is in progress every byte is appended. On reaching 1024 bytes the
                // count restarts at 0 and the frame is dropped; the rest of the read is stored but
                // not parsed, because the in-progress flag is now off.
                if (ramkaDoUlozenia) {
                    for (int i = 0; i < available; ++i) {
                        // wyjscie z przepelnienia
                        if (bufferedBytes >= 1024) {
                            bufferedBytes = 0;

                            ramkaDoUlozenia = false;
                        }

                        frameBuffer[bufferedBytes] = buffer[i];

                        // nastepna pozycja bufora wyjsciowego
                        ++bufferedBytes;
                    }
                } else {
                    // With no frame in progress, bytes before the first 0x55 are dropped and the
                    // rest moves to frameBuffer[0]. A read without any 0x55 is dropped entirely.
                    int i;

                    // szukanie poczatku ramki
                    for (i = 0; i < available && service.toUnsigned(buffer[i]) != 0x55; ++i) {
                    }

                    if (i < available) {
                        for (bufferedBytes = i; bufferedBytes < available; ++bufferedBytes) {
                            frameBuffer[bufferedBytes - i] = buffer[bufferedBytes];
                        }
                        // After the copy, bufferedBytes equals available - i, the count of bytes
                        // from the start byte on.
                        bufferedBytes -= i;

                        ramkaDoUlozenia = true;
                    } else {
                        bufferedBytes = 0;
                    }
                }

                int size;
                boolean wyjscie = false;

                // Frames are taken while more than five bytes are buffered. A frame needs its full
                // size + 6 bytes; otherwise the loop waits for the next read.
                while (bufferedBytes > 5 && wyjscie == false && ramkaDoUlozenia) {
                    // dlugosc ramki
                    size = ((service.toUnsigned(frameBuffer[1]) & 0x03) << 8) + service.toUnsigned(frameBuffer[3]);

                    // The payload size comes from the two low bits of byte 1 and all of byte 3,
                    // the same fields sendFrame writes.
                    if (size > 1024) {
                        size = 0;
                        ramkaDoUlozenia = false;
                    }

                    if ((size >= 0) && ((size + 6) <= bufferedBytes)) {
                        // sprawdzenie sumy kontrolnej
                        byte suma = 0;

                        // The sum of all bytes, checksum included, must be 0 modulo 256. A bad
                        // frame is dropped silently and does not reset the error counter.
                        for (int i = 0; i < (size + 6); ++i) {
                            suma += service.toUnsigned(frameBuffer[i]);
                        }

                        if ((byte) (~suma + 1) == 0) {
                            // handleFrame runs while holding the SerwisAplikacji class lock, the
                            // same lock this class uses for its event and connection-state
                            // updates.
                            synchronized (SerwisAplikacji.class) {
                                // prawidlowa ramka
                                handleFrame(frameBuffer);
                            }
                            // onDataReceived is an empty hook here. It gets the service word, the
                            // frame and its full length.
                            onDataReceived(service.toWord(frameBuffer[5], frameBuffer[4]), frameBuffer, size + 6);

                            // czyszczenie licznika bledow
                            transmissionErrorCounter = 0;
                        }

                        // Bytes after the frame are searched for the next 0x55 and shifted to the
                        // front. If none is found, or nothing is left, the in-progress flag is
                        // cleared and the leftovers are dropped.
                        if ((size + 6) < bufferedBytes) {
                            // przesun reszte bufora jesli sa poczatki ramek
                            int i;

                            for (i = size + 6; i < bufferedBytes && service.toUnsigned(frameBuffer[i]) != 0x55; ++i) {
                            }

                            if (i < bufferedBytes) {
                                for (int j = i; j < bufferedBytes; ++j)
                                    frameBuffer[j - i] = frameBuffer[j];

                                bufferedBytes -= i;
                            } else
                                ramkaDoUlozenia = false;
                        } else {
                            ramkaDoUlozenia = false;
                        }
                    } else
                        wyjscie = true;
                }
            }

            try {
                // 10 ms pause per pass. An interrupt ends the thread without event 8.
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
