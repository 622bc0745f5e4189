package com.evvolin.kiosoft2.refactor.bt.impl;

import com.evvolin.kiosoft2.refactor.bt.IBTMainModel;
import com.evvolin.kiosoft2.refactor.bt.IBTMainPresenter;
import com.evvolin.kiosoft2.refactor.bt.response.ARResponse;
import com.evvolin.kiosoft2.refactor.bt.response.BluetoothResponse;
import com.evvolin.kiosoft2.refactor.bt.response.COResponse;
import com.evvolin.kiosoft2.refactor.bt.response.CSResponse;
import com.evvolin.kiosoft2.refactor.bt.response.FCResponse;
import com.evvolin.kiosoft2.refactor.bt.response.GIResponse;
import com.evvolin.kiosoft2.refactor.bt.response.GPResponse;
import com.evvolin.kiosoft2.refactor.bt.response.GVResponse;
import com.evvolin.kiosoft2.refactor.bt.response.SEResponse;
import com.evvolin.kiosoft2.refactor.bt.response.VIResponse;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The last reply of each command code, parsed by its response class.
 */
public class BTMainModel implements IBTMainModel {
    public IBTMainPresenter presenter;
    /**
     * Keeps one entry per command code; a newer reply with the same code replaces the older one.
     */
    public HashMap<String, BluetoothResponse> responses = new HashMap<>();

    public BTMainModel(IBTMainPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Parses a reply body (2 ASCII command bytes, the error byte, the fields) and keeps it under
     * its command code. AE is kept as an ARResponse, as the presenter reads it. Returns the code,
     * or null for a code with no response class.
     */
    public String saveResponse(byte[] body) {
        // A body shorter than 3 bytes has no error byte, so nothing is parsed and the kept replies
        // stay as they are.
        if (body == null || body.length < 3) {
            return null;
        }
        // The first two bytes are read as ASCII, e.g. 0x56 0x49 gives "VI".
        String code = new String(body, 0, 2, StandardCharsets.US_ASCII);
        BluetoothResponse response;
        switch (code) {
            // An AE reply is kept under "AE", not "AR", so getResponse("AE") returns an
            // ARResponse.
            case "AE":
            case "AR":
                response = new ARResponse(body);
                break;
            case "CO":
                response = new COResponse(body);
                break;
            case "CS":
                response = new CSResponse(body);
                break;
            case "FC":
                response = new FCResponse(body);
                break;
            case "GI":
                response = new GIResponse(body);
                break;
            case "GP":
                response = new GPResponse(body);
                break;
            case "GV":
                response = new GVResponse(body);
                break;
            case "SE":
                response = new SEResponse(body);
                break;
            case "VI":
                response = new VIResponse(body);
                break;
            // An unknown code stores nothing and leaves earlier replies in place.
            default:
                return null;
        }
        // The response constructors parse the body, so if parsing throws, nothing is stored.
        responses.put(code, response);
        return code;
    }

    @Override
    public BluetoothResponse getResponse(String code) {
        return responses.get(code);
    }

    @Override
    public void onDestroy() {
        // After this, getResponse returns null for every code until saveResponse stores a new
        // reply.
        responses.clear();
        presenter = null;
    }
}
