/*
 * Drives a request/response session with an ECU over the trigger-frame protocol, as a state
 * machine that alternates SEND_* and WAIT_* states. A transport calls write to get the next
 * request and feeds every received byte to read, then calls checkTimeout and isFinished on each
 * loop. write only produces bytes in a SEND_* state, and read moves the state on once a complete
 * valid frame arrives. A session sends the MAT command, reads four ECU detail subtypes, the page
 * lengths, each non-empty SRAM page and an EEPROM block into a FirmwareInfo, then repeats realtime
 * requests. Results and status reach the UI as Handler messages.
 */
package hu.brarivan.display.protocols.triggerframe;

import android.os.Handler;
import android.util.Log;

import hu.brarivan.display.StringFsm;
import hu.brarivan.display.TriggerFrameFsm;
import hu.brarivan.display.VemsDisplayMessages;
import hu.brarivan.utils.FirmwareInfo;
import hu.brarivan.utils.FrequencyUpdater;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class VemsTriggerFrameProtocol {

    private static final String TAG = "VemsTFProtocol";
    /**
     * Assembles incoming bytes into trigger frames and checks their CRC; it is used in every state
     * except WAIT_MAT.
     */
    private final TriggerFrameFsm mFsm = new TriggerFrameFsm();

    /**
     * Milliseconds allowed after a request is sent, or a good frame arrives, before the next
     * response is overdue.
     */
    private final static int TRIGGER_FRAME_TIMEOUT = 500;
    private TriggerFrameRequest trRequest;

    /**
     * Byte sequence that answers the MAT command; matResponse matches it byte by byte while in
     * WAIT_MAT.
     */
    ArrayList<Byte> matResp = new ArrayList<Byte>(Arrays.asList((byte) 0x4f, (byte) 0x4b, (byte) 0x0d, (byte) 0x0a));
    private final StringFsm matResponse = new StringFsm(matResp);


    /**
     * Absolute System.currentTimeMillis() deadline, which resetTimeout pushes 500 ms ahead.
     */
    private long mTimedoutTime = 0;
    private final int MAX_TRY_COUNT = 3;
    /**
     * Counts consecutive CRC or error-response failures; any good frame clears it.
     */
    private int mTryCount = 0;
    private boolean mIsFinished = false;
    private boolean mIsConnected = false;
    private boolean mIsConnectedMessageSent = false;
    /**
     * The first realtime request carries two extra writeMore copies, and reset sets this flag
     * again so a new session repeats that.
     */
    private boolean mIsFirstRealtimeRequest = true;

    private final Handler mHandler;

    private TriggerFrameRequestFactory trRequestFactory = new TriggerFrameRequestFactory();

    /**
     * Starting at SEND_MAT means the first write after construction or reset sends the MAT
     * command.
     */
    private State mState = State.SEND_MAT;

    private FrequencyUpdater mRealtimeFrequencyUpdater;

    // temporary variables
    ECUDetailsRequest.Subtype detailsSubType = ECUDetailsRequest.Subtype.COMP_TIME;
    /**
     * currPageId is the SRAM page to request next, and prevPageId is the page whose reply is being
     * handled, used when storing SRAM data.
     */
    int currPageId = 0;
    int prevPageId = 0;
    FirmwareInfo fwInfo = new FirmwareInfo();

    public VemsTriggerFrameProtocol(Handler handler) {
        mHandler = handler;

        mRealtimeFrequencyUpdater = new FrequencyUpdater(mHandler);
    }

    /**
     * Returns every session variable to its start value, including a fresh FirmwareInfo, so the
     * next write begins again with the MAT command.
     */
    public void reset() {
        mIsConnected = false;
        mIsConnectedMessageSent = false;
        mRealtimeFrequencyUpdater.reset();
        resetTimeout();

        // reset temp variables
        mTryCount = 0;
        mIsFinished = false;
        detailsSubType = ECUDetailsRequest.Subtype.COMP_TIME;
        currPageId = 0;
        prevPageId = 0;
        fwInfo = new FirmwareInfo();

        // reset first call information
        mState = State.SEND_MAT;
        mIsFirstRealtimeRequest = true;
    }

    /**
     * Consumes one received byte; most calls only advance a parser and return, and the work below
     * runs once per completed frame.
     */
    public void read(byte data) {

        // The MAT reply is not a trigger frame, so it is matched separately; once it matches, the
        // engine moves to SEND_ECU_DETAILS.
        if (mState == State.WAIT_MAT) {
            if (matResponse.parse(data)) {
                mState = mState.sendNext();
            }
            return;
        }

        if (!mFsm.parse(data)) {
            return;
        }

        // A bad frame resends the request for the current WAIT state, and the fourth consecutive
        // failure ends the session.
        if (mFsm.wasCrcError()) {
            Log.i(TAG, "CRC ERROR");
            if (hasMoreTry()) {
                mState = mState.sendAgain();
            } else {
                mIsFinished = true;
            }
            return;
        }

        // The CRC bytes are stripped only after the check, so the payload passed on holds data
        // alone.
        mFsm.removeCrc();

        if (mFsm.getType() == TriggerFrame.Type.TRIGGERFRAME_ERROR_RESPONSE.getCode()) {
            Log.i(TAG, "TRIGGERFRAME_ERROR_RESPONSE");
            if (hasMoreTry()) {
                mState = mState.sendAgain();
            } else {
                mIsFinished = true;
            }
            return;
        }

        // A good frame clears the retry counter and gives the next request a full timeout window.
        mTryCount = 0;
        resetTimeout();

        // state should be changed only once if response arrives
        switch (mState) {

            // The four detail subtypes are requested in turn through sendAgain, which returns to
            // SEND_ECU_DETAILS with the updated detailsSubType; only the MTCODEVER reply moves on
            // to SEND_PAGES_INFO.
            case WAIT_ECU_DETAILS:
                if (mFsm.getSubType() != detailsSubType.getCode()) {
                    // wrong or corrupted message arrives -> request the same details again
                    mState = mState.sendAgain();
                    return;
                } else {
                    switch (detailsSubType) {
                        case COMP_TIME:
                            fwInfo.setCompTime(mFsm.getTriggerFrame().getData());
                            // change for the next sub type
                            mState = mState.sendAgain();
                            detailsSubType = ECUDetailsRequest.Subtype.SERIAL_NR;
                            // TF_INPUT_DETECTED is posted once, on the first detail reply, before
                            // the other details are read.
                            mHandler.obtainMessage(VemsDisplayMessages.TF_INPUT_DETECTED, 0, 0, null).sendToTarget();
                            break;
                        case SERIAL_NR:
                            fwInfo.setSerialNumber(mFsm.getTriggerFrame().getData());
                            // change for the next sub type
                            mState = mState.sendAgain();
                            detailsSubType = ECUDetailsRequest.Subtype.SIGNATURE;
                            break;
                        case SIGNATURE:
                            fwInfo.setFirmwareVersion(mFsm.getTriggerFrame().getData());
                            // change for the next sub type
                            mState = mState.sendAgain();
                            detailsSubType = ECUDetailsRequest.Subtype.MTCODEVER;
                            break;
                        case MTCODEVER:
                            fwInfo.setSignature(mFsm.getTriggerFrame().getData());
                            // all details read, go to next message
                            mState = mState.sendNext();
                            detailsSubType = ECUDetailsRequest.Subtype.COMP_TIME;
                            break;
                    }
                }
                break;
            // Every realtime reply schedules another realtime request, and the first one marks the
            // link connected.
            case WAIT_RT:
                // go to next message
                mState = mState.sendNext();
                mIsConnected = true;
                break;
            case WAIT_PAGES_INFO:
                // The page lengths stored here decide which pages SEND_CONFIG requests and how
                // large each request is.
                fwInfo.setPagesInfo(mFsm.getTriggerFrame().getData());
                // go to next message
                mState = mState.sendNext();
                break;
            case WAIT_CONFIG:
                // The loop skips pages whose size is zero: with sizes 40, 0, 60, the reply for
                // page 0 moves currPageId past 1 to 2, while prevPageId keeps 0 for storing the
                // data.
                prevPageId = currPageId;
                do {
                    currPageId += 1;
                } while (fwInfo.getPageSize(currPageId) == 0);
                // Once the id passes the last pagesSize entry, the EEPROM read follows and
                // currPageId returns to 0.
                if (currPageId < fwInfo.pagesSize.size()) {
                    mState = mState.sendAgain();
                } else {
                    mState = mState.sendNext();
                    currPageId = 0;
                }
                break;
            case WAIT_EEPROM_READ_RESPONSE:
                mState = mState.sendNext();
                break;
            default:
        }

        TriggerFrameResponse triggerFrameResponse;
        triggerFrameResponse = TriggerFrameResponseFactory.create(mFsm.getTriggerFrame());

        // prevPageId names the page this SRAM reply answered; for page 10 the data is also handed
        // to setVeTable.
        if(triggerFrameResponse != null && triggerFrameResponse.getType() == TriggerFrame.Type.SRAM_RESPONSE) {
            int pageSize = triggerFrameResponse.getTrigerFrame().getData().size();
            Log.i(TAG, String.format(Locale.US, "currPageId = %d, pageSize : %d", currPageId, pageSize));

            if (prevPageId == 10) {
                fwInfo.setVeTable(triggerFrameResponse.getTrigerFrame().getData());
            }
        }

        // send received data to proper activities for further processing
        if (triggerFrameResponse != null) {
            // Realtime replies go to the UI and feed the frequency updater, and every other
            // recognised reply is added to fwInfo, with SRAM data stored under its page id and
            // EEPROM data under id 30.
            if (triggerFrameResponse.getType() == TriggerFrame.Type.REALTIME_RESPONSE) {
                mRealtimeFrequencyUpdater.receive();
                mHandler.obtainMessage(VemsDisplayMessages.TF_PACKET_RECEIVED, 0, 0, triggerFrameResponse).sendToTarget();
            } else {
                fwInfo.addHeaderAndPages(triggerFrameResponse);

                if (triggerFrameResponse.getType() == TriggerFrame.Type.SRAM_RESPONSE) {
                    // add page data into page list
                    fwInfo.addPage(triggerFrameResponse.getTrigerFrame().getData(), prevPageId);
                } else if (triggerFrameResponse.getType() == TriggerFrame.Type.EEPROM_READ_RESPONSE) {
                    // add page data into page list
                    fwInfo.addPage(triggerFrameResponse.getTrigerFrame().getData(), 30);
                }
            }
        }

        // CONNECTED, carrying the collected FirmwareInfo, is posted once per session, after the
        // first realtime reply.
        if (mIsConnected && !mIsConnectedMessageSent) {
            mIsConnectedMessageSent = true;
            mHandler.obtainMessage(VemsDisplayMessages.CONNECTED, 0, 0, fwInfo).sendToTarget();
        }
    }

    public void readPage() {
    }

    /**
     * Puts the request for the current SEND_* state into buffer, switches to the matching WAIT_*
     * state and restarts the timeout. In any WAIT_* state it returns false and leaves the buffer
     * untouched, so at most one request is outstanding.
     */
    public boolean write(ByteBuffer buffer) {
        switch (mState) {
            case SEND_MAT:
                // The matcher is reset before each MAT send so that a partial match from earlier
                // bytes does not carry over.
                matResponse.reset();
                buffer.put(new byte[]{0x4d, 0x61, 0x74});
                mState = State.WAIT_MAT;
                break;
            case SEND_ECU_DETAILS:
                trRequest = trRequestFactory.create(TriggerFrame.Type.ECU_DETAILS_REQEST);
                ((ECUDetailsRequest) trRequest).setSubtype(detailsSubType);
                trRequest.write(buffer);
                mState = State.WAIT_ECU_DETAILS;
                break;
            case SEND_PAGES_INFO:
                trRequest = trRequestFactory.create(TriggerFrame.Type.PAGE_LEN_REQUEST);
                trRequest.write(buffer);
                mState = State.WAIT_PAGES_INFO;
                break;
            case SEND_RT:
                trRequest = trRequestFactory.create(TriggerFrame.Type.REALTIME_REQEST);
                trRequest.write(buffer);
                // Only the first realtime request of a session gets the two extra writeMore calls.
                if (mIsFirstRealtimeRequest) {
                    mIsFirstRealtimeRequest = false;
                    trRequest.writeMore(buffer);
                    trRequest.writeMore(buffer);
                }
                mState = State.WAIT_RT;
                break;
            // The page size comes from the page-length reply, which is stored before this state is
            // first reached.
            case SEND_CONFIG:
                trRequest = trRequestFactory.create(TriggerFrame.Type.SRAM_REQUEST);
                ((SRAMReadRequest) trRequest).setPageId(currPageId);
                ((SRAMReadRequest) trRequest).setSize(fwInfo.getPageSize(currPageId));
                trRequest.createBuffer();
                trRequest.write(buffer);
                mState = State.WAIT_CONFIG;
                break;
            case SEND_EEPROM_READ_REQUEST:
                trRequest = trRequestFactory.create(TriggerFrame.Type.EEPROM_READ_REQUEST);

                trRequest.createBuffer();
                trRequest.write(buffer);

                Log.i(TAG, trRequest.toString());

                mState = State.WAIT_EEPROM_READ_RESPONSE;
                break;
            default:
                return false;
        }

        resetTimeout();

        return true;
    }

    /**
     * Called on every loop: it updates the realtime frequency while connected, then acts only once
     * the deadline has passed.
     */
    public void checkTimeout() {

        if (mIsConnected) {
            mRealtimeFrequencyUpdater.update();
        }

        if (!isTimedout()) {
            return;
        }

        // A timeout in any state other than WAIT_MAT ends the session.
        switch (mState) {
            case WAIT_MAT:
                // not handling MAT (first time) we simply send next request
                mState = State.SEND_ECU_DETAILS;
                break;
            default:
                mIsFinished = true;
                break;
        }
    }

    /**
     * The post-increment returns true for counts 0, 1 and 2, which allows three resends; the
     * fourth failure sees 3 and returns false.
     */
    private boolean hasMoreTry() {
        return mTryCount++ < MAX_TRY_COUNT;
    }

    /**
     * DISCONNECTED is posted on every call made while finished, not only the first.
     */
    public boolean isFinished() {

        if (mIsFinished) {
            mHandler.obtainMessage(VemsDisplayMessages.DISCONNECTED, 0, 0, null).sendToTarget();
            mIsConnected = false;
        }

        return mIsFinished;
    }

    public void resetTimeout() {
        mTimedoutTime = System.currentTimeMillis() + TRIGGER_FRAME_TIMEOUT;
    }

    private boolean isTimedout() {
        return System.currentTimeMillis() >= mTimedoutTime;
    }

    /**
     * Copies original from position 0 up to its limit into a new buffer of equal capacity, rewinds
     * original to 0 and flips the copy so it is ready to read.
     */
    public static ByteBuffer clone(ByteBuffer original) {
        ByteBuffer clone = ByteBuffer.allocate(original.capacity());
        ((Buffer) original).rewind();//copy from the beginning
        clone.put(original);
        ((Buffer) original).rewind();
        ((Buffer) clone).flip();
        return clone;
    }

    /**
     * SEND_* codes run from 0 upward and WAIT_* codes from 128 upward.
     */
    public enum State {
        SEND_MAT(0),
        SEND_ECU_DETAILS(1),
        SEND_PAGES_INFO(2),
        SEND_CONFIG(3),
        SEND_EEPROM_READ_REQUEST(4),
        SEND_RT(5),
        WAIT_MAT(128),
        WAIT_ECU_DETAILS(129),
        WAIT_PAGES_INFO(130),
        WAIT_CONFIG(131),
        WAIT_EEPROM_READ_RESPONSE(132),
        WAIT_RT(133);

        private int code;

        State(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Maps a WAIT state to the SEND state that repeats its request; any SEND state maps to
         * SEND_MAT.
         */
        public State sendAgain() {
            switch (this) {
                case WAIT_MAT:
                    return SEND_MAT;
                case WAIT_ECU_DETAILS:
                    return SEND_ECU_DETAILS;
                case WAIT_RT:
                    return SEND_RT;
                case WAIT_PAGES_INFO:
                    return SEND_PAGES_INFO;
                case WAIT_CONFIG:
                    return SEND_CONFIG;
                case WAIT_EEPROM_READ_RESPONSE:
                    return SEND_EEPROM_READ_REQUEST;
                default:
                    return SEND_MAT;
            }
        }

        /**
         * Maps a WAIT state to the request that follows it: MAT, ECU details, page lengths, SRAM
         * pages, EEPROM, then realtime repeating. Any SEND state maps to SEND_MAT.
         */
        public State sendNext() {
            switch (this) {
                case WAIT_MAT:
                    return SEND_ECU_DETAILS;
                case WAIT_ECU_DETAILS:
                    return SEND_PAGES_INFO;
                case WAIT_RT:
                    return SEND_RT;
                case WAIT_PAGES_INFO:
                    return SEND_CONFIG;
                case WAIT_CONFIG:
                    return SEND_EEPROM_READ_REQUEST;
                case WAIT_EEPROM_READ_RESPONSE:
                    return SEND_RT;
                default:
                    return SEND_MAT;
            }
        }
    }
}
