package hu.brarivan.display;

import java.util.ArrayList;

public class StringFsm {
	ArrayList<Byte> fsm;
	int idx;
	public StringFsm(ArrayList<Byte> fsm) {
		this.fsm = fsm;
		this.idx = 0;
	}
	public void reset() {
		idx = 0;
	}
	/**
	 * Returns true once for each complete match of the byte sequence, then starts matching again
	 * from the first byte; a mismatching byte is checked again as a new first byte. An empty
	 * sequence throws on the first call.
	 */
	public boolean parse(byte b) {
		if(fsm.get(idx) == b) {
			idx++;
			if(idx == fsm.size()) {
				idx = 0;
				return true;
			}
		} else {
			idx = (fsm.get(0) == b) ? 1 : 0;
		}
		return false;
	}
}
