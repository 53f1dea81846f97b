/*
 * Decodes engine-controller bytes held in the shared pages map into numeric readings, bit flags
 * and lookup tables. Raw accessors call scalar_u08, scalar_u16, scalar_s08, scalar_s16, bits_u08
 * or array_u08 with a page key, a byte offset and a scale/translate pair. Page -1 supplies the
 * per-reading bytes at offsets 0 to 70, while pages 5, 9, 16, 30 and 31 supply configuration-style
 * values, packed bit fields and curve tables. Derived readings chain these accessors; for example,
 * pulseWidth adds calc_PulseWidth_ramp and calc_PulseWidth_vbatt to pulseWidth_raw, and the
 * mcp3208 channels either scale a raw ADC count or interpolate it through a curve via VemsMath.
 * Nothing is cached: each page-backed accessor reads pages again on every call, so a caller must
 * fill every page a reading touches before calling it.
 */
package hu.brarivan.display;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IniFile {
    /**
     * Keyed by page number, with one Integer per byte offset in each list. A page that was never
     * put makes pages.get return null, and the accessor then throws NullPointerException. An
     * offset past the end of a list throws IndexOutOfBoundsException. The scalar readers use the
     * stored ints as they are, without masking them to 0..255.
     */
    public static Map<Integer, ArrayList<Integer>> pages = new HashMap<>();
    /**
     * Filled by initSymbolsMethod during class initialization. Static fields initialize in textual
     * order, so pages already exists by then, although initSymbolsMethod never reads it. The map
     * is public, static and mutable, so any caller can add or replace entries after load.
     */
    public static Map<String, Symbol> symbols = initSymbolsMethod();

    public static double calc_dmapdt() {
        return 0;
    }

    public static double calc_drpmdt() {
        return 0;
    }

    public static double calc_dtpsdt() {
        return 0;
    }

    public static double dmap() {
        return 0;
    }

    public static double drpm() {
        return 0;
    }

    public static double dt() {
        return 0;
    }

    public static double dtps() {
        return 0;
    }

    public static double gpsSpeed() {
        return 0;
    }

    public static double height() {
        return 0;
    }

    public static double latitudeDec() {
        return 0;
    }

    public static double longitudeDec() {
        return 0;
    }

    private static double nCylinders() {
        return 0;
    }

    public static double time() {
        return 0;
    }

    // Raw page value converted as (raw + translate) * scale.
    private static double scalar_u08(int Page, int Offset, double scale, double translate) {
        // Translate is added before scaling, so translate is expressed in raw units. For example,
        // warmupEnrich with stored 200, translate 45 and scale 2 gives (200 + 45) * 2 = 490. The
        // float literals that callers pass widen to double before the arithmetic.
        double var = (pages.get(Page).get(Offset).intValue() + translate) * scale;
        return var;
    }

    // Big-endian 16-bit value from two consecutive bytes.
    private static double scalar_u16(int Page, int Offset, double scale, double translate) {
        // Reads Offset and Offset + 1, so the page list must reach Offset + 1. A high byte of 18
        // and a low byte of 52 give 18 * 256 + 52 = 4660 before translate and scale.
        // pulseWidth_raw with stored 2500 and scale 0.004 yields 10.0.
        double var = (((pages.get(Page).get(Offset).intValue() << 8) + pages.get(Page).get(Offset + 1).intValue()) + translate) * scale;
        return var;
    }

    /**
     * The (byte) cast keeps the low 8 bits and reads them as two's complement, so stored 200
     * becomes -56 while 100 stays 100. Translate and scale apply after the sign change, so
     * boost_integral with stored 200 gives -56 - 128 = -184.
     */
    private static double scalar_s08(int Page, int Offset, double scale, double translate) {
        double var = (((byte) pages.get(Page).get(Offset).intValue()) + translate) * scale;
        return var;
    }

    /**
     * Uses the same high-then-low byte order as scalar_u16, but the (short) cast turns
     * 32768..65535 negative. For example, high 255 and low 254 form 65534, which becomes -2.
     */
    private static double scalar_s16(int Page, int Offset, double scale, double translate) {
        double var = (((short) ((pages.get(Page).get(Offset).intValue() << 8) + pages.get(Page).get(Offset + 1).intValue())) + translate) * scale;
        return var;
    }

    // Extracts bits lowbit..highbit (inclusive) of a byte.
    private static double bits_u08(int Page, int Offset, int lowbit, int highbit) {
        // The mask is (2^width - 1) shifted up to lowbit. With lowbit 2 and highbit 3 the mask is
        // 3 << 2 = 12, so stored 182 (binary 10110110) yields (182 & 12) >> 2 = 1. Equal bounds
        // select a single bit, as the adcN_ms accessors do with bit 4, and bounds 0..7 return the
        // whole low byte. highbit must not be below lowbit.
        return ((pages.get(Page).get(Offset).intValue()) & (((1 << (highbit - lowbit + 1)) - 1) << lowbit)) >> lowbit;
    }

    /**
     * Reads cnt consecutive bytes, from Offset through Offset + cnt - 1, each converted by
     * scalar_u08 with the same scale and translate. A cnt of 0 or less gives an empty list. A new
     * list of new Doubles is built on every call, so changing it never writes back to pages.
     */
    private static ArrayList<Double> array_u08(int Page, int Offset, double scale, double translate, int cnt) {
        ArrayList<Double> temp = new ArrayList<>();
        for (int i = 0; i < cnt ; i++) {
            temp.add(scalar_u08(Page, Offset + i, scale, translate));
        }
        return temp;
    }

    /**
     * Builds x rows of y values in row-major order, so element (i, j) comes from Offset + y * i +
     * j. With y = 4, row 2 and column 1 reads Offset + 9. The page list must therefore hold Offset
     * + x * y - 1.
     */
    private static ArrayList<ArrayList<Double>> array2d_u08(int Page, int Offset, double scale, double translate, int x, int y) {
        ArrayList<ArrayList<Double>> temp = new ArrayList<>();
        for (int i = 0; i < x; i++) {
            ArrayList<Double> temp2 = new ArrayList<>();
            for (int j = 0; j < y; j++) {
                temp2.add(scalar_u08(Page, (y * i) + Offset + j, scale, translate));
            }
            temp.add(temp2);
        }
        return temp;
    }

    /**
     * Passes its parameters to VemsMath.interpolate in the order (bottom_upper, bottom_lower,
     * top_upper, top_lower, input). calc_PulseWidth_vbatt calls it as (7, 19, vbatt2, vbatt1,
     * voltage), so VemsMath receives (7, vbatt2, 19, vbatt1, voltage). Any change to either
     * signature must keep this mapping in step.
     */
    private static double interpolate(double bottom_upper, double top_upper, double bottom_lower, double top_lower, double input) {
        return VemsMath.interpolate(bottom_upper, bottom_lower, top_upper, top_lower, input);
    }

    /**
     * Delegates to the list overload of VemsMath.interpolate, axis first and table second. Every
     * caller in this class passes two array_u08 lists of equal length: 17 and 17, 64 and 64, or 5
     * and 5.
     */
    private static double interpolate2d(ArrayList<Double> axis, ArrayList<Double> table, double input) {
        return VemsMath.interpolate(axis, table, input);
    }

    /**
     * The ramp term is added only when injocfuel is positive and bit 1 (value 2) of config11 is
     * clear. When that same bit is set, calc_PulseWidth_vbatt takes its table path instead, so one
     * config bit switches both behaviours together. For example, config11 = 6 masks to 2 and the
     * result is 0.
     */
    public static double calc_PulseWidth_ramp() {
        return ((injocfuel() > 0) && (((int) config11() & 2) == 0)) ? calc_PulseWidth_ramp_1() : 0;
    }

    /**
     * The page -1 accessors below read fixed offsets with the scale and translate given in each
     * call. A scale of 1.0f with a translate of 0.0f returns the stored byte unchanged.
     */
    public static double secl() {
        return scalar_u08(-1, 0, 1.0f, 0.0f);
    }

    public static double boost_dc_alt() {
        return scalar_u08(-1, 1, 1.0f, 0.0f);
    }

    public static double engine() {
        return scalar_u08(-1, 2, 1.0f, 0.0f);
    }

    public static double kpa_tps_blendADC() {
        return scalar_u08(-1, 3, 1.0f, 0.0f);
    }

    /**
     * Spans offsets 4 and 5, which is why matADC starts at offset 6. map divides this count by 4.
     */
    public static double mapADC() {
        return scalar_u16(-1, 4, 1.0f, 0.0f);
    }

    public static double matADC() {
        return scalar_u08(-1, 6, 1.0f, 0.0f);
    }

    public static double cltADC() {
        return scalar_u08(-1, 7, 1.0f, 0.0f);
    }

    public static double tpsADC() {
        return scalar_u08(-1, 8, 1.0f, 0.0f);
    }

    public static double batADC() {
        return scalar_u08(-1, 9, 1.0f, 0.0f);
    }

    public static double egoADC() {
        return scalar_u08(-1, 10, 1.0f, 0.0f);
    }

    public static double egoCorrection() {
        return scalar_u08(-1, 11, 1.0f, 0.0f);
    }

    public static double egoADC2() {
        return scalar_u08(-1, 12, 1.0f, 0.0f);
    }

    /**
     * Stored 5 gives (5 + 45) * 2 = 100. isWarmup compares this scaled value, not the stored byte,
     * against 101.
     */
    public static double warmupEnrich() {
        return scalar_u08(-1, 13, 2.0f, 45.0f);
    }

    public static double rpmVHR() {
        return scalar_u16(-1, 14, 1.0f, 0.0f);
    }

    /**
     * Stored 2500 gives 2500 * 0.004 = 10.0. pulseWidth treats an exact 0.0 here as no injection
     * and then adds no corrections.
     */
    public static double pulseWidth_raw() {
        return scalar_u16(-1, 16, 0.004d, 0.0f);
    }

    /**
     * The translate of 272 shifts the value before the 0.25 scale, so stored 128 gives (128 + 272)
     * * 0.25 = 100.
     */
    public static double baroCorrection() {
        return scalar_u08(-1, 18, 0.25f, 272.0f);
    }

    /**
     * Scale 0.99 only; stored 100 gives 99.
     */
    public static double gammaEnrich() {
        return scalar_u08(-1, 19, 0.99d, 0.0f);
    }

    public static double veCurr() {
        return scalar_u08(-1, 20, 1.0f, 0.0f);
    }

    public static double INTdwell() {
        return scalar_u08(-1, 21, 1.0f, 0.0f);
    }

    public static double INTspark() {
        return scalar_u08(-1, 22, 1.0f, 0.0f);
    }

    public static double iacPos() {
        return scalar_u08(-1, 23, 1.0f, 0.0f);
    }

    /**
     * The eight raw_adc_ch accessors occupy offsets 24 through 39, two bytes each, in the channel
     * order 4, 3, 6, 7, 5, 0, 1, 2. The raw_v, raw_c, raw_p and mcp3208 readings all start from
     * these counts.
     */
    public static double raw_adc_ch4() {
        return scalar_u16(-1, 24, 1.0f, 0.0f);
    }

    public static double raw_adc_ch3() {
        return scalar_u16(-1, 26, 1.0f, 0.0f);
    }

    public static double raw_adc_ch6() {
        return scalar_u16(-1, 28, 1.0f, 0.0f);
    }

    public static double raw_adc_ch7() {
        return scalar_u16(-1, 30, 1.0f, 0.0f);
    }

    public static double raw_adc_ch5() {
        return scalar_u16(-1, 32, 1.0f, 0.0f);
    }

    public static double raw_adc_ch0() {
        return scalar_u16(-1, 34, 1.0f, 0.0f);
    }

    public static double raw_adc_ch1() {
        return scalar_u16(-1, 36, 1.0f, 0.0f);
    }

    public static double raw_adc_ch2() {
        return scalar_u16(-1, 38, 1.0f, 0.0f);
    }

    /**
     * lambdatarget turns this byte into 256 / (value + 200).
     */
    public static double latgtADC() {
        return scalar_u08(-1, 40, 1.0f, 0.0f);
    }

    /**
     * Offset 41 is also decoded by AT_Temp and charge_temp with different scales and translates,
     * so all three change whenever that byte changes. Stored 3 gives 768 here.
     */
    public static double knock_cyl_0_knock_val() {
        return scalar_u08(-1, 41, 256.0f, 0.0f);
    }

    public static double AT_Temp() {
        return scalar_u08(-1, 41, 1.0f, -100.0f);
    }

    public static double speed2_raw() {
        return scalar_u08(-1, 42, 1.0f, 0.0f);
    }

    /**
     * Reads offsets 43 and 44, the same bytes that vvt_target and vvt_position read one at a time.
     * knock_cyl_0_diff divides by this value.
     */
    public static double knock_cyl_0_noise_val() {
        return scalar_u16(-1, 43, 1.0f, 0.0f);
    }

    public static double knock_cyl_0_adjust() {
        return scalar_u08(-1, 45, 0.25f, 0.0f);
    }

    public static double mcc_timer() {
        return scalar_u08(-1, 46, 1.0f, 0.0f);
    }

    public static double status1() {
        return scalar_u08(-1, 47, 1.0f, 0.0f);
    }

    public static double boost_tgt() {
        return scalar_u08(-1, 48, 4.0f, 0.0f);
    }

    public static double boost_dc() {
        return scalar_u08(-1, 49, 1.0f, 0.0f);
    }

    /**
     * Signed read followed by a translate of -128. Stored 10 gives 10 - 128 = -118, and stored 200
     * gives -56 - 128 = -184.
     */
    public static double boost_integral() {
        return scalar_s08(-1, 50, 1.0f, -128.0f);
    }

    /**
     * Signed read with no translate, so results run from -128 to 127. iac_integral_signed
     * subtracts a further 128 from this.
     */
    public static double iac_integral() {
        return scalar_s08(-1, 51, 1.0f, 0.0f);
    }

    public static double als_igncut_raw() {
        return scalar_u08(-1, 52, 1.0f, 0.0f);
    }

    /**
     * Computes (stored - 128) * 4, so stored 130 gives 8 and stored 120 gives -32. Offsets 53 to
     * 59 are also read by knock0 to knock6 with translate 0.
     */
    public static double rpmdiff0() {
        return scalar_u08(-1, 53, 4.0f, -128.0f);
    }

    public static double rpmdiff1() {
        return scalar_u08(-1, 54, 4.0f, -128.0f);
    }

    public static double rpmdiff2() {
        return scalar_u08(-1, 55, 4.0f, -128.0f);
    }

    public static double rpmdiff3() {
        return scalar_u08(-1, 56, 4.0f, -128.0f);
    }

    public static double rpmdiff4() {
        return scalar_u08(-1, 57, 4.0f, -128.0f);
    }

    public static double rpmdiff5() {
        return scalar_u08(-1, 58, 4.0f, -128.0f);
    }

    public static double rpmdiff6() {
        return scalar_u08(-1, 59, 4.0f, -128.0f);
    }

    /**
     * Stored 250 gives 250 * 0.032 = 8.0. accDecEnrich returns this value as is.
     */
    public static double accelEnrich() {
        return scalar_u08(-1, 60, 0.032d, 0.0f);
    }

    public static double tpsDOT() {
        return scalar_u08(-1, 61, 1.0f, 0.0f);
    }

    public static double speed_raw() {
        return scalar_u08(-1, 62, 1.0f, 0.0f);
    }

    public static double gear_raw() {
        return scalar_u08(-1, 63, 1.0f, 0.0f);
    }

    /**
     * Reads the shared offset 41 as (stored - 120) * 0.5, so stored 240 gives 60.
     */
    public static double charge_temp() {
        return scalar_u08(-1, 41, 0.5f, -120.0f);
    }

    /**
     * Offsets 32 through 39 are single-byte views of the bytes that raw_adc_ch5, ch0, ch1 and ch2
     * read in pairs. Stored 40 gives 10.
     */
    public static double adjust0_raw() {
        return scalar_u08(-1, 32, 0.25f, 0.0f);
    }

    public static double adjust1_raw() {
        return scalar_u08(-1, 33, 0.25f, 0.0f);
    }

    public static double adjust2_raw() {
        return scalar_u08(-1, 34, 0.25f, 0.0f);
    }

    public static double adjust3_raw() {
        return scalar_u08(-1, 35, 0.25f, 0.0f);
    }

    public static double adjust4_raw() {
        return scalar_u08(-1, 36, 0.25f, 0.0f);
    }

    public static double adjust5_raw() {
        return scalar_u08(-1, 37, 0.25f, 0.0f);
    }

    public static double adjust6_raw() {
        return scalar_u08(-1, 38, 0.25f, 0.0f);
    }

    public static double adjust7_raw() {
        return scalar_u08(-1, 39, 0.25f, 0.0f);
    }

    /**
     * Offset 42 is shared with speed2_raw and is halved here. Dspark subtracts this value from
     * spark.
     */
    public static double alienspark() {
        return scalar_u08(-1, 42, 0.5f, 0.0f);
    }

    /**
     * Stored 100 gives 25. Dvvt takes vvt_position minus this value.
     */
    public static double vvt_target() {
        return scalar_u08(-1, 43, 0.25f, 0.0f);
    }

    public static double vvt_position() {
        return scalar_u08(-1, 44, 0.25f, 0.0f);
    }

    /**
     * Same bytes as rpmdiff0 without the -128 shift, so stored 5 gives 20. knock7 reads offset 60,
     * the byte accelEnrich also decodes.
     */
    public static double knock0() {
        return scalar_u08(-1, 53, 4.0f, 0.0f);
    }

    public static double knock1() {
        return scalar_u08(-1, 54, 4.0f, 0.0f);
    }

    public static double knock2() {
        return scalar_u08(-1, 55, 4.0f, 0.0f);
    }

    public static double knock3() {
        return scalar_u08(-1, 56, 4.0f, 0.0f);
    }

    public static double knock4() {
        return scalar_u08(-1, 57, 4.0f, 0.0f);
    }

    public static double knock5() {
        return scalar_u08(-1, 58, 4.0f, 0.0f);
    }

    public static double knock6() {
        return scalar_u08(-1, 59, 4.0f, 0.0f);
    }

    public static double knock7() {
        return scalar_u08(-1, 60, 4.0f, 0.0f);
    }

    /**
     * Read unscaled here; sectrig_angle_inlet applies the 1.40625 factor afterwards.
     * extrig_angle_raw, by contrast, applies the same factor inside its own read.
     */
    public static double sectrig_angle_inlet_raw() {
        return scalar_u08(-1, 64, 1.0f, 0.0f);
    }

    /**
     * 0.390625 equals 100 / 256, so stored 128 gives 50.
     */
    public static double camshaft_dc_inlet() {
        return scalar_u08(-1, 65, 0.390625f, 0.0f);
    }

    public static double status2() {
        return scalar_u08(-1, 66, 1.0f, 0.0f);
    }

    /**
     * Stored 64 gives 64 * 1.40625 = 90.
     */
    public static double extrig_angle_raw() {
        return scalar_u08(-1, 67, 1.40625f, 0.0f);
    }

    public static double camshaft_dc_exhaust() {
        return scalar_u08(-1, 68, 0.390625f, 0.0f);
    }

    public static double status_output() {
        return scalar_u08(-1, 69, 1.0f, 0.0f);
    }

    /**
     * A 16-bit read over offsets 67 and 68, the same bytes that extrig_angle_raw and
     * camshaft_dc_exhaust read singly.
     */
    public static double inj_stepper_pos() {
        return scalar_u16(-1, 67, 1.0f, 0.0f);
    }

    /**
     * Stored 16 gives 100.
     */
    public static double partialfuelcut() {
        return scalar_u08(-1, 70, 6.25f, 0.0f);
    }

    /**
     * Math.abs(x) > 0.000001 is a nonzero test; the same test wraps 0/1 conditions throughout this
     * class, where it acts as a plain boolean choice. Here camshaft_control_raw masked with 8 is
     * either 0 or 8. The raw angle is returned only when bit 3 is set, and otherwise the constant
     * -10000000.
     */
    public static double extrig_angle() {
        return Math.abs((int) camshaft_control_raw() & 8) > 0.000001d ? extrig_angle_raw() : -10000000;
    }

    /**
     * Stored 64 gives 64 * 1.40625 = 90.0.
     */
    public static double sectrig_angle_inlet() {
        return ((double) sectrig_angle_inlet_raw()) * 1.40625d;
    }

    /**
     * iac_integral is already signed (-128..127), so results run from 2 * (-256) = -512 up to 2 *
     * (-1) = -2. Stored 0 gives -256.
     */
    public static double iac_integral_signed() {
        return 2.0d * (iac_integral() - 128.0d);
    }

    /**
     * A signed value of -256 with iac_ki 8 gives -256 * 8 / 16 = -128.
     */
    public static double iac_integral_steps() {
        return (iac_integral_signed() * ((double) iac_ki())) / 16.0d;
    }

    public static double accDecEnrich() {
        return accelEnrich();
    }

    /**
     * Stored 119 gives 119 / 255 * 30 = 14.0, and stored 255 gives 30.0. lt1, lt2,
     * calc_PulseWidth_ramp5 and both calc_PulseWidth_vbatt paths all depend on this value.
     */
    public static double batteryVoltage() {
        return (batADC() / 255.0d) * 30.0d;
    }

    /**
     * Stored 180 gives 80.
     */
    public static double coolant() {
        return cltADC() - 100.0d;
    }

    /**
     * Equals coolant() * 1.8 + 32 expanded, so stored 180 gives 180 * 1.8 - 148 = 176.
     */
    public static double coolantF() {
        return (cltADC() * 1.8d) - 148.0d;
    }

    /**
     * Gives the same value as lambda(); no separate quantity is decoded.
     */
    public static double egoVoltage() {
        return lambda();
    }

    public static double egoVoltage2() {
        return lambda2();
    }

    public static double mat() {
        return matADC() - 100.0d;
    }

    /**
     * Same expansion as coolantF, applied to matADC.
     */
    public static double matF() {
        return (matADC() * 1.8d) - 148.0d;
    }

    public static double rpm() {
        return rpmVHR();
    }

    /**
     * Stored 150 gives 75 - 64 = 11, and stored 0 gives -64.
     */
    public static double spark() {
        return (INTspark() / 2.0d) - 64.0d;
    }

    /**
     * Stored 50 gives 3.2.
     */
    public static double dwell() {
        return 0.064d * INTdwell();
    }

    /**
     * Stored 51 gives 20, and stored 255 gives 100.
     */
    public static double idleDC() {
        return (iacPos() * 100.0d) / 255.0d;
    }

    /**
     * A raw count of 1024 with egt1_cal 200 gives 1024 * 200 / 256 = 800.
     */
    public static double egt1() {
        return (raw_adc_ch4() * ((double) egt1_cal())) / 256.0d;
    }

    /**
     * Applies the egt1 formula to raw_adc_ch3, scaled by the same egt1_cal byte.
     */
    public static double egt2() {
        return (raw_adc_ch3() * ((double) egt1_cal())) / 256.0d;
    }

    /**
     * 0.001220703125 equals 5 / 4096, so raw 4096 maps to 5.0 and raw 2048 to 2.5. fp and every
     * raw_v_adc accessor use the same factor.
     */
    public static double ebp() {
        return raw_adc_ch6() * 0.001220703125d;
    }

    public static double fp() {
        return raw_adc_ch7() * 0.001220703125d;
    }

    /**
     * mcp3208_ch4 and mcp3208_ch3 return egt1 and egt2 directly instead of going through the
     * scale/curve logic of the other mcp3208 channels.
     */
    public static double mcp3208_ch4() {
        return egt1();
    }

    public static double mcp3208_ch3() {
        return egt2();
    }

    /**
     * 0.39215686... equals 100 / 255, so stored 255 gives 100.
     */
    public static double boostDC() {
        return boost_dc() * 0.39215686274509803d;
    }

    public static double boostDCalt() {
        return boost_dc_alt() * 0.39215686274509803d;
    }

    /**
     * misc1_raw to misc4_raw return the same values as raw_v_adc_ch5, ch0, ch1 and ch2.
     */
    public static double misc1_raw() {
        return raw_adc_ch5() * 0.001220703125d;
    }

    public static double raw_v_adc_ch5() {
        return raw_adc_ch5() * 0.001220703125d;
    }

    public static double misc2_raw() {
        return raw_adc_ch0() * 0.001220703125d;
    }

    public static double raw_v_adc_ch0() {
        return raw_adc_ch0() * 0.001220703125d;
    }

    public static double misc3_raw() {
        return raw_adc_ch1() * 0.001220703125d;
    }

    public static double raw_v_adc_ch1() {
        return raw_adc_ch1() * 0.001220703125d;
    }

    public static double misc4_raw() {
        return raw_adc_ch2() * 0.001220703125d;
    }

    public static double raw_v_adc_ch2() {
        return raw_adc_ch2() * 0.001220703125d;
    }

    public static double raw_v_adc_ch3() {
        return raw_adc_ch3() * 0.001220703125d;
    }

    public static double raw_v_adc_ch4() {
        return raw_adc_ch4() * 0.001220703125d;
    }

    public static double raw_v_adc_ch6() {
        return raw_adc_ch6() * 0.001220703125d;
    }

    public static double raw_v_adc_ch7() {
        return raw_adc_ch7() * 0.001220703125d;
    }

    /**
     * Raw 2048 gives 2.5 * 239 = 597.5.
     */
    public static double raw_c_adc_ch0() {
        return raw_v_adc_ch0() * 239.0d;
    }

    public static double raw_c_adc_ch1() {
        return raw_v_adc_ch1() * 239.0d;
    }

    public static double raw_c_adc_ch2() {
        return raw_v_adc_ch2() * 239.0d;
    }

    public static double raw_c_adc_ch3() {
        return raw_v_adc_ch3() * 239.0d;
    }

    public static double raw_c_adc_ch4() {
        return raw_v_adc_ch4() * 239.0d;
    }

    public static double raw_c_adc_ch5() {
        return raw_v_adc_ch5() * 239.0d;
    }

    public static double raw_c_adc_ch6() {
        return raw_v_adc_ch6() * 239.0d;
    }

    public static double raw_c_adc_ch7() {
        return raw_v_adc_ch7() * 239.0d;
    }

    /**
     * A scaled value of 2.6 gives 0, and raw 2048 (2.5) gives -80.
     */
    public static double raw_p_adc_ch0() {
        return (raw_v_adc_ch0() - 2.6d) * 800.0d;
    }

    public static double raw_p_adc_ch1() {
        return (raw_v_adc_ch1() - 2.6d) * 800.0d;
    }

    public static double raw_p_adc_ch2() {
        return (raw_v_adc_ch2() - 2.6d) * 800.0d;
    }

    public static double raw_p_adc_ch3() {
        return (raw_v_adc_ch3() - 2.6d) * 800.0d;
    }

    public static double raw_p_adc_ch4() {
        return (raw_v_adc_ch4() - 2.6d) * 800.0d;
    }

    public static double raw_p_adc_ch5() {
        return (raw_v_adc_ch5() - 2.6d) * 800.0d;
    }

    public static double raw_p_adc_ch6() {
        return (raw_v_adc_ch6() - 2.6d) * 800.0d;
    }

    public static double raw_p_adc_ch7() {
        return (raw_v_adc_ch7() - 2.6d) * 800.0d;
    }

    /**
     * Uses two linear segments split at egoADC 211. At 211 the second form gives (211 + 306) / 470
     * = 1.1, while at 212 the first gives ((1696 - 1171) / 32) / 14.7 ≈ 1.116. Stored 164 gives
     * exactly 1.0.
     */
    public static double lambda() {
        return Math.abs((double) (egoADC() > 211 ? 1 : 0)) > 0.000001d ? ((((egoADC() * 8.0d) - 1171.0d) / 32.0d) / 14.7d) : (egoADC() + 306.0d) / 470.0d;
    }

    /**
     * Same two-segment formula as lambda, applied to egoADC2.
     */
    public static double lambda2() {
        return Math.abs((double) (egoADC2() > 211 ? 1 : 0)) > 0.000001d ? ((((egoADC2() * 8.0d) - 1171.0d) / 32.0d) / 14.7d) : (egoADC2() + 306.0d) / 470.0d;
    }

    /**
     * A lambda of 1.0 gives 14.7.
     */
    public static double afr() {
        return lambda() * 14.7d;
    }

    /**
     * Stored 56 gives 256 / 256 = 1.0, and stored 0 gives 1.28. afr_diff and corrected_ve divide
     * by this value.
     */
    public static double lambdatarget() {
        return 256.0d / (((double) latgtADC()) + 200.0d);
    }

    public static double afrtarget() {
        return lambdatarget() * 14.7d;
    }

    /**
     * A pulseWidth of 10.24 gives 1.0.
     */
    public static double stallO2() {
        return ((double) pulseWidth()) / 10.24d;
    }

    /**
     * Both operands are doubles, so nothing truncates: mapADC 401 gives 100.25.
     */
    public static double map() {
        return mapADC() / 4;
    }

    public static double mapRel() {
        return map() - boost_tgt();
    }

    /**
     * mapADC 2048 gives (2.5 - 2.5) * 0.8 = 0, and 4095 gives about 1.9995.
     */
    public static double mapWoodGas() {
        return (((mapADC() * 5.0d) / 4096.0d) - 2.5d) * 0.8d;
    }

    /**
     * 0.390625 equals 100 / 256, so stored 128 gives 50 and stored 255 gives about 99.6.
     */
    public static double throttle() {
        return tpsADC() * 0.390625d;
    }

    /**
     * When map is below nonve_kpalookup_minkpa, throttle is returned, otherwise map. For example,
     * with minkpa stored 50 (giving 100), a map of 80 returns throttle.
     */
    public static double hybridmaptps() {
        return Math.abs((double) (map() < nonve_kpalookup_minkpa() ? 1 : 0)) > 0.000001d ? throttle() : map();
    }

    /**
     * Stored 30 gives 60.
     */
    public static double kpa_tps_blend() {
        return kpa_tps_blendADC() * 2.0d;
    }

    /**
     * Any nonzero value in byte 31 of page 5 gives 2, otherwise 1. alternateCyl reads the low
     * three bits of the same byte.
     */
    public static double altDiv() {
        return Math.abs(alternate()) > 0.000001d ? 2.0d : 1.0d;
    }

    /**
     * Substitutes 1 when rpm is zero (within 0.000001), which keeps the division in cycleTime
     * finite.
     */
    public static double rpmworkaround() {
        return Math.abs(rpm()) > 0.000001d ? rpm() : 1.0d;
    }

    /**
     * rpm 3000 gives 20. With rpm 0, rpmworkaround makes this 60000. The * 1.0d / 1.0d steps leave
     * the value unchanged.
     */
    public static double cycleTime() {
        return ((60000.0d / rpmworkaround()) * 1.0d) / 1.0d;
    }

    /**
     * rpm 6000 gives 0.1. Unlike cycleTime, rpm 0 simply gives 0 here.
     */
    public static double cycleFreq() {
        return rpm() / 60000.0d;
    }

    /**
     * The divider is the whole of byte 30 on page 5. Because both operands are doubles, a divider
     * of 0 yields an infinite or NaN result instead of an exception.
     */
    public static double nSquirts() {
        return ((double) nCylinders()) / divider();
    }

    /**
     * A pulseWidth of 5 at rpm 6000 gives 5 * 100 * 0.1 = 50.
     */
    public static double dutyCycle() {
        return (pulseWidth() * 100.0d) * cycleFreq();
    }

    /**
     * Reads the same byte that lambda2 decodes, shifted down by 128.
     */
    public static double nissanTrigCount() {
        return egoADC2() - 128.0d;
    }

    /**
     * A noise value of 0 gives Infinity, or NaN when the knock value is also 0; double division
     * never throws.
     */
    public static double knock_cyl_0_diff() {
        return knock_cyl_0_knock_val() / knock_cyl_0_noise_val();
    }

    public static double Dvvt() {
        return vvt_position() - vvt_target();
    }

    public static double Dspark() {
        return spark() - alienspark();
    }

    public static double speed() {
        return speed_raw();
    }

    /**
     * Stored 100 gives 62.14.
     */
    public static double speedmph() {
        return speed_raw() * 0.6214d;
    }

    public static double speed2() {
        return speed2_raw();
    }

    public static double speed2mph() {
        return speed2_raw() * 0.6214d;
    }

    /**
     * Stored 0 gives 1.
     */
    public static double gear() {
        return gear_raw() + 1.0d;
    }

    /**
     * A zero rpmVHR gives 255 instead of dividing. Otherwise speed 100 at rpm 2500 gives 100 *
     * 5000 / 2500 = 200.
     */
    public static double speed_rpm_ratio_raw() {
        return Math.abs(rpmVHR()) > 0.000001d ? ((speed() * 5000.0d) / ((double) rpmVHR())) : 255.0d;
    }

    /**
     * Caps the value at 255, so speed 100 at rpm 1000 (500) becomes 255.
     */
    public static double speed_rpm_ratio() {
        return Math.abs(speed_rpm_ratio_raw() > 255.0d ? 1 : 0) > 0.000001d ? 255.0d : speed_rpm_ratio_raw();
    }

    /**
     * At a batteryVoltage of exactly 7.176470588235294 the subtracted term is 0, so lt1 = injopen
     * + battfac. Each volt above that lowers lt1 by battfac * 51 / 309; with battfac 800 that is
     * about 132 per volt.
     */
    public static double lt1() {
        return (injopen() + (battfac() * 1.0d)) - ((battfac() * 1.0d) * (((51.0d * 1.0d) * (batteryVoltage() - 7.176470588235294d)) / 309.0d));
    }

    /**
     * 255 * V / 30 turns batteryVoltage back into the batADC count. By precedence, only the
     * product term is divided by 4096 before it is subtracted from 255. With batADC 61 the bracket
     * is 255, so lt2 = injocfuel * 255 / 256.
     */
    public static double lt2() {
        return (injocfuel() * (255.0d - ((injrampup_battfac() * 1.0d) * (((255.0d * batteryVoltage()) / 30.0d) - 61.0d)) / 4096.0d)) / 256.0d;
    }

    /**
     * Sums lt1 and lt2 and divides by 1000.
     */
    public static double lagtime() {
        return ((lt1() * 1.0d) + (1.0d * lt2())) / 1000.0d;
    }

    /**
     * Returns inj_size, the 16-bit value at offsets 136 and 137 of page 9.
     */
    public static double ccMin() {
        return inj_size();
    }

    /**
     * When isLaunch is 0 the result is 0. Otherwise bit 5 (value 32) of iac_conf2 selects speed2,
     * and when that bit is clear speed is used.
     */
    public static double roadSpeed_show() {
        return Math.abs(isLaunch()) > 0.000001d ? ((((int) iac_conf2() & 32) == 32 ? 1.0d : 0.0d) != 0.0d ? speed2() : speed()) : 0.0d;
    }

    public static double roadSpeed() {
        return speed();
    }

    /**
     * A positive offset is kept, while zero or negative is doubled. Stored 100 gives -7 and so
     * -14, stored 140 gives 3, and stored 128 gives 0.
     */
    public static double kpaoffs_calculated() {
        return Math.abs((double) (kpaoffs() > 0.0d ? 1 : 0)) > 0.000001d ? kpaoffs() : 2.0d * kpaoffs();
    }

    /**
     * Evaluates left to right as (pulseWidth / raw_v_adc_ch7) * 158. A zero channel-7 count gives
     * an infinite or NaN result.
     */
    public static double specificFuelConsumption() {
        return pulseWidth() / raw_v_adc_ch7() * 158.0d;
    }

    /**
     * pulseWidth_raw 10 gives 10 / 60000.
     */
    public static double pulseWidthInMinute() {
        return pulseWidth_raw() / 60000.0d;
    }

    /**
     * rpm 3000, alternateCyl 0 and divider 1 give 3000 / 2 = 1500. Times a pulseWidthInMinute of
     * 10 / 60000 that is 0.25, and times ccMin 400 it is 100. A divider of 0 makes the result
     * infinite or NaN.
     */
    public static double ccPerMin() {
        return ((((rpm() * (1.0d + alternateCyl())) / (2.0d * divider()) * pulseWidthInMinute())) * ccMin());
    }

    /**
     * A ccPerMin of 100 gives 6000 here and 6 in lphr.
     */
    public static double ccPhr() {
        return ccPerMin() * 60.0d;
    }

    public static double lphr() {
        return ccPhr() / 1000.0d;
    }

    /**
     * An lphr of 6 at roadSpeed 60 gives 10, and a zero roadSpeed gives 255 instead of dividing.
     */
    public static double l_100km_temp() {
        return Math.abs(roadSpeed()) > 0.000001d ? (lphr() * 100.0d) / roadSpeed() : 255.0d;
    }

    /**
     * Caps the result at 255; values of 255 or above return exactly 255.
     */
    public static double l_100km() {
        return Math.abs(l_100km_temp() < 255.0d ? 1 : 0) > 0.000001d ? l_100km_temp() : 255.0d;
    }

    /**
     * A lambda of 1.0 with egoCorrection 100 gives 1.0.
     */
    public static double lambda_corr_ego() {
        return (lambda() * (egoCorrection() * 1.0d)) / 100.0d;
    }

    /**
     * veCurr 80, egoCorrection 100, lambda 1.1 and target 1.0 give 80 * 100 * 1.1 / 100 = 88.
     */
    public static double corrected_ve() {
        return ((veCurr() * egoCorrection()) * lambda()) / (lambdatarget() * 100.0d);
    }

    /**
     * A corrected_ve of 88 with map 100 and matADC 127 gives 88 * 100 * 300 / 30194 ≈ 87.4.
     */
    public static double sae_ve() {
        return ((corrected_ve() * 1.0d) * map()) * (((matADC() + 173.0d) * 1.0d) / 30194.0d);
    }

    /**
     * A lambda of 0 makes the quotient infinite, since double division does not throw.
     */
    public static double afr_diff() {
        return lambdatarget() / (lambda() * 1.0d);
    }

    /**
     * The engine byte packs the flags as bit 0 running, bit 1 cranking, bit 2 after start, bit 3
     * warning light, bit 4 accel and bit 5 decel. Each accessor below masks its bit and shifts it
     * down to 0 or 1.
     */
    public static double isRunning() {
        return ((int) engine() & 1);
    }

    public static double isCranking() {
        return (((int) engine() & 2)) >> 1;
    }

    /**
     * Masks bits 0 and 1 without shifting, so it returns 0 to 3 and is nonzero when either flag is
     * set.
     */
    public static double isRunningOrCranking() {
        return ((int) engine() & 3);
    }

    public static double isAfterStart() {
        return (((int) engine() & 4)) >> 2;
    }

    public static double isWarningLight() {
        return (((int) engine() & 8)) >> 3;
    }

    public static double isAccel() {
        return (((int) engine() & 16)) >> 4;
    }

    public static double isDecel() {
        return (((int) engine() & 32)) >> 5;
    }

    /**
     * Derived from pulseWidth: 1 when it is positive, else 0. isIAC2 computes the same value
     * through the abs-test form.
     */
    public static double isIAC() {
        return pulseWidth() > 0 ? 1.0d : 0.0d;
    }

    public static double isIAC2() {
        return Math.abs(pulseWidth() > 0 ? 1 : 0) > 0.000001d ? 1.0d : 0.0d;
    }

    /**
     * The low five bits are scaled by 6.25, so 16 gives 100 and 31 gives 193.75. Bits 5 to 7 of
     * the same byte feed isALsFuncActive, isKnocking and isTcFuncActive.
     */
    public static double als_igncut() {
        return ((((int) als_igncut_raw() & 31)) >> 0) * 6.25d;
    }

    /**
     * 112 covers bits 4, 5 and 6 of status2, so any of those bits being set gives 1.
     */
    public static double isTriggerError() {
        return Math.abs((double) (((int) status2() & 112) > 0.0d ? 1 : 0)) > 0.000001d ? 1.0d : 0.0d;
    }

    /**
     * Returns the same three bits as a number from 0 to 7; for example, status2 48 gives 3.
     */
    public static double TriggerErrorType() {
        return (((int) status2() & 112) >> 4);
    }

    public static double o2notready() {
        return (((int) status2() & 128) >> 7);
    }

    /**
     * The status1 bits are 7 ALS, 6 launch, 5 shift cut, 4 stage 2, 3 confsw, 2 EGO, 1 EE busy and
     * 0 N2O; each accessor masks and shifts one of them.
     */
    public static double isALS() {
        return (((int) status1() & 128)) >> 7;
    }

    public static double isLaunch() {
        return (((int) status1() & 64)) >> 6;
    }

    public static double isShiftCut() {
        return (((int) status1() & 32)) >> 5;
    }

    public static double isStage2() {
        return (((int) status1() & 16)) >> 4;
    }

    public static double isConfsw() {
        return (((int) status1() & 8)) >> 3;
    }

    public static double isEGO() {
        return (((int) status1() & 4)) >> 2;
    }

    public static double isEEBusy() {
        return ((((int) status1() & 2)) >> 1);
    }

    public static double isN2OActive() {
        return (((int) status1() & 1));
    }

    /**
     * True for any nonzero value in the low five bits of als_igncut_raw.
     */
    public static double isSparkCut() {
        return als_igncut() > 0.0d ? 1.0d : 0.0d;
    }

    /**
     * warmupEnrich stored 6 gives 102 and so 1, while stored 5 gives exactly 100 and so 0.
     */
    public static double isWarmup() {
        return Math.abs((double) (warmupEnrich() > 101.0d ? 1 : 0)) > 0.000001d ? 1.0d : 0.0d;
    }

    /**
     * status_output supplies bit 0 for isMisc1, bit 1 for isMisc2, bit 6 for isWOT and bit 7 for
     * isFuelPump.
     */
    public static double isMisc1() {
        return (((int) status_output() & 1) >> 0);
    }

    public static double isMisc2() {
        return (((int) status_output() & 2) >> 1);
    }

    public static double isWOT() {
        return (((int) status_output() & 64) >> 6);
    }

    public static double isFuelPump() {
        return (((int) status_output() & 128) >> 7);
    }

    /**
     * Returns 1 for mcc_timer values 248 to 255 and for exactly 8.
     */
    public static double isSDcardLogging() {
        return ((mcc_timer() > 247.0d) || (mcc_timer() == 8.0d)) ? 1.0d : 0.0d;
    }

    public static double isALsFuncActive() {
        return (((int) als_igncut_raw() & 32)) >> 5;
    }

    public static double isKnocking() {
        return (((int) als_igncut_raw() & 64)) >> 6;
    }

    public static double isTcFuncActive() {
        return (((int) als_igncut_raw() & 128)) >> 7;
    }

    /**
     * rpmdiff0 8 at rpm 2500 gives 8 * 2500 / 5000 = 4.
     */
    public static double rtest0() {
        return ((rpmdiff0() * 1.0d) * rpm()) / 5000.0d;
    }

    public static double rtest1() {
        return ((rpmdiff1() * 1.0d) * rpm()) / 5000.0d;
    }

    public static double rtest2() {
        return ((rpmdiff2() * 1.0d) * rpm()) / 5000.0d;
    }

    public static double rtest3() {
        return ((rpmdiff3() * 1.0d) * rpm()) / 5000.0d;
    }

    public static double rtest4() {
        return ((rpmdiff0() * 1.0d) * rpm()) / 5000.0d;
    }

    public static double rtest5() {
        return ((rpmdiff1() * 1.0d) * rpm()) / 5000.0d;
    }

    public static double rtest6() {
        return ((rpmdiff2() * 1.0d) * rpm()) / 5000.0d;
    }

    public static double rtest7() {
        return ((rpmdiff3() * 1.0d) * rpm()) / 5000.0d;
    }

    /**
     * Tests bits 4 and 5 of mcp_mult_byte0, the same field the mcp_mult2 group decodes. Code 2
     * gives 2, and any other code gives 47.
     */
    public static double mcpmult1() {
        return Math.abs(((double) (((((int) mcp_mult_byte0() >> 4) & 3) == 2.0d) ? 1 : 0))) > 0.000001d ? 2.0d : 47.0d;
    }

    /**
     * Three bytes on page 16 pack 2-bit codes. Byte 17 holds channels 0, 1, 2 and 5 at bits 0-1,
     * 2-3, 4-5 and 6-7. Byte 18 holds channels 6 and 7, then the offset codes for 0 and 1. Byte 10
     * holds the offset codes for 2, 5, 6 and 7. Each group of four methods tests one field for
     * codes 0 to 3 and returns 0.1, 1, 2 or 10 on a match, else 0.
     */
    public static double mcp_mult0_1() {
        return Math.abs(((double) ((((int) mcp_mult_byte0() & 3) == 0.0d) ? 1 : 0))) > 0.000001d ? 0.1d : 0.0d;
    }

    public static double mcp_mult0_2() {
        return Math.abs(((double) ((((int) mcp_mult_byte0() & 3) == 1.0d) ? 1 : 0))) > 0.000001d ? 1.0d : 0.0d;
    }

    public static double mcp_mult0_3() {
        return Math.abs(((double) ((((int) mcp_mult_byte0() & 3) == 2.0d) ? 1 : 0))) > 0.000001d ? 2.0d : 0.0d;
    }

    public static double mcp_mult0_4() {
        return Math.abs(((double) ((((int) mcp_mult_byte0() & 3) == 3.0d) ? 1 : 0))) > 0.000001d ? 10.0d : 0.0d;
    }

    public static double mcp_mult1_1() {
        return Math.abs(((double) (((((int) mcp_mult_byte0() >> 2) & 3) == 0.0d) ? 1 : 0))) > 0.000001d ? 0.1d : 0.0d;
    }

    public static double mcp_mult1_2() {
        return Math.abs(((double) (((((int) mcp_mult_byte0() >> 2) & 3) == 1.0d) ? 1 : 0))) > 0.000001d ? 1.0d : 0.0d;
    }

    public static double mcp_mult1_3() {
        return Math.abs(((double) (((((int) mcp_mult_byte0() >> 2) & 3) == 2.0d) ? 1 : 0))) > 0.000001d ? 2.0d : 0.0d;
    }

    public static double mcp_mult1_4() {
        return Math.abs(((double) (((((int) mcp_mult_byte0() >> 2) & 3) == 3.0d) ? 1 : 0))) > 0.000001d ? 10.0d : 0.0d;
    }

    public static double mcp_mult2_1() {
        return Math.abs(((double) (((((int) mcp_mult_byte0() >> 4) & 3) == 0.0d) ? 1 : 0))) > 0.000001d ? 0.1d : 0.0d;
    }

    public static double mcp_mult2_2() {
        return Math.abs(((double) (((((int) mcp_mult_byte0() >> 4) & 3) == 1.0d) ? 1 : 0))) > 0.000001d ? 1.0d : 0.0d;
    }

    public static double mcp_mult2_3() {
        return Math.abs(((double) (((((int) mcp_mult_byte0() >> 4) & 3) == 2.0d) ? 1 : 0))) > 0.000001d ? 2.0d : 0.0d;
    }

    public static double mcp_mult2_4() {
        return Math.abs(((double) (((((int) mcp_mult_byte0() >> 4) & 3) == 3.0d) ? 1 : 0))) > 0.000001d ? 10.0d : 0.0d;
    }

    /**
     * >> 6 needs no mask for stored bytes 0..255, because the shifted value is already 0..3. A
     * stored value above 255 would give a code above 3, and every method in the group would then
     * return 0.
     */
    public static double mcp_mult5_1() {
        return Math.abs((double) ((((int) mcp_mult_byte0()) >> 6) == 0.0d ? 1 : 0)) > 0.000001d ? 0.1d : 0.0d;
    }

    public static double mcp_mult5_2() {
        return Math.abs((double) ((((int) mcp_mult_byte0()) >> 6) == 1.0d ? 1 : 0)) > 0.000001d ? 1.0d : 0.0d;
    }

    public static double mcp_mult5_3() {
        return Math.abs((double) ((((int) mcp_mult_byte0()) >> 6) == 2.0d ? 1 : 0)) > 0.000001d ? 2.0d : 0.0d;
    }

    public static double mcp_mult5_4() {
        return Math.abs((double) ((((int) mcp_mult_byte0()) >> 6) == 3.0d ? 1 : 0)) > 0.000001d ? 10.0d : 0.0d;
    }

    public static double mcp_mult6_1() {
        return Math.abs(((double) ((((int) mcp_mult_byte1() & 3) == 0.0d) ? 1 : 0))) > 0.000001d ? 0.1d : 0.0d;
    }

    public static double mcp_mult6_2() {
        return Math.abs(((double) ((((int) mcp_mult_byte1() & 3) == 1.0d) ? 1 : 0))) > 0.000001d ? 1.0d : 0.0d;
    }

    public static double mcp_mult6_3() {
        return Math.abs(((double) ((((int) mcp_mult_byte1() & 3) == 2.0d) ? 1 : 0))) > 0.000001d ? 2.0d : 0.0d;
    }

    public static double mcp_mult6_4() {
        return Math.abs(((double) ((((int) mcp_mult_byte1() & 3) == 3.0d) ? 1 : 0))) > 0.000001d ? 10.0d : 0.0d;
    }

    public static double mcp_mult7_1() {
        return Math.abs(((double) (((((int) mcp_mult_byte1() >> 2) & 3) == 0.0d) ? 1 : 0))) > 0.000001d ? 0.1d : 0.0d;
    }

    public static double mcp_mult7_2() {
        return Math.abs(((double) (((((int) mcp_mult_byte1() >> 2) & 3) == 1.0d) ? 1 : 0))) > 0.000001d ? 1.0d : 0.0d;
    }

    public static double mcp_mult7_3() {
        return Math.abs(((double) (((((int) mcp_mult_byte1() >> 2) & 3) == 2.0d) ? 1 : 0))) > 0.000001d ? 2.0d : 0.0d;
    }

    public static double mcp_mult7_4() {
        return Math.abs(((double) (((((int) mcp_mult_byte1() >> 2) & 3) == 3.0d) ? 1 : 0))) > 0.000001d ? 10.0d : 0.0d;
    }

    public static double mcp_offset_mult0_1() {
        return Math.abs(((double) (((((int) mcp_mult_byte1() >> 4) & 3) == 0.0d) ? 1 : 0))) > 0.000001d ? 0.1d : 0.0d;
    }

    public static double mcp_offset_mult0_2() {
        return Math.abs(((double) (((((int) mcp_mult_byte1() >> 4) & 3) == 1.0d) ? 1 : 0))) > 0.000001d ? 1.0d : 0.0d;
    }

    public static double mcp_offset_mult0_3() {
        return Math.abs(((double) (((((int) mcp_mult_byte1() >> 4) & 3) == 2.0d) ? 1 : 0))) > 0.000001d ? 2.0d : 0.0d;
    }

    public static double mcp_offset_mult0_4() {
        return Math.abs(((double) (((((int) mcp_mult_byte1() >> 4) & 3) == 3.0d) ? 1 : 0))) > 0.000001d ? 10.0d : 0.0d;
    }

    public static double mcp_offset_mult1_1() {
        return Math.abs((double) ((((int) mcp_mult_byte1()) >> 6) == 0.0d ? 1 : 0)) > 0.000001d ? 0.1d : 0.0d;
    }

    public static double mcp_offset_mult1_2() {
        return Math.abs((double) ((((int) mcp_mult_byte1()) >> 6) == 1.0d ? 1 : 0)) > 0.000001d ? 1.0d : 0.0d;
    }

    public static double mcp_offset_mult1_3() {
        return Math.abs((double) ((((int) mcp_mult_byte1()) >> 6) == 2.0d ? 1 : 0)) > 0.000001d ? 2.0d : 0.0d;
    }

    public static double mcp_offset_mult1_4() {
        return Math.abs((double) ((((int) mcp_mult_byte1()) >> 6) == 3.0d ? 1 : 0)) > 0.000001d ? 10.0d : 0.0d;
    }

    public static double mcp_offset_mult2_1() {
        return Math.abs(((double) ((((int) mcp_mult_byte2() & 3) == 0.0d) ? 1 : 0))) > 0.000001d ? 0.1d : 0.0d;
    }

    public static double mcp_offset_mult2_2() {
        return Math.abs(((double) ((((int) mcp_mult_byte2() & 3) == 1.0d) ? 1 : 0))) > 0.000001d ? 1.0d : 0.0d;
    }

    public static double mcp_offset_mult2_3() {
        return Math.abs(((double) ((((int) mcp_mult_byte2() & 3) == 2.0d) ? 1 : 0))) > 0.000001d ? 2.0d : 0.0d;
    }

    public static double mcp_offset_mult2_4() {
        return Math.abs(((double) ((((int) mcp_mult_byte2() & 3) == 3.0d) ? 1 : 0))) > 0.000001d ? 10.0d : 0.0d;
    }

    public static double mcp_offset_mult5_1() {
        return Math.abs(((double) (((((int) mcp_mult_byte2() >> 2) & 3) == 0.0d) ? 1 : 0))) > 0.000001d ? 0.1d : 0.0d;
    }

    public static double mcp_offset_mult5_2() {
        return Math.abs(((double) (((((int) mcp_mult_byte2() >> 2) & 3) == 1.0d) ? 1 : 0))) > 0.000001d ? 1.0d : 0.0d;
    }

    public static double mcp_offset_mult5_3() {
        return Math.abs(((double) (((((int) mcp_mult_byte2() >> 2) & 3) == 2.0d) ? 1 : 0))) > 0.000001d ? 2.0d : 0.0d;
    }

    public static double mcp_offset_mult5_4() {
        return Math.abs(((double) (((((int) mcp_mult_byte2() >> 2) & 3) == 3.0d) ? 1 : 0))) > 0.000001d ? 10.0d : 0.0d;
    }

    public static double mcp_offset_mult6_1() {
        return Math.abs(((double) (((((int) mcp_mult_byte2() >> 4) & 3) == 0.0d) ? 1 : 0))) > 0.000001d ? 0.1d : 0.0d;
    }

    public static double mcp_offset_mult6_2() {
        return Math.abs(((double) (((((int) mcp_mult_byte2() >> 4) & 3) == 1.0d) ? 1 : 0))) > 0.000001d ? 1.0d : 0.0d;
    }

    public static double mcp_offset_mult6_3() {
        return Math.abs(((double) (((((int) mcp_mult_byte2() >> 4) & 3) == 2.0d) ? 1 : 0))) > 0.000001d ? 2.0d : 0.0d;
    }

    public static double mcp_offset_mult6_4() {
        return Math.abs(((double) (((((int) mcp_mult_byte2() >> 4) & 3) == 3.0d) ? 1 : 0))) > 0.000001d ? 10.0d : 0.0d;
    }

    public static double mcp_offset_mult7_1() {
        return Math.abs((double) ((((int) mcp_mult_byte2()) >> 6) == 0.0d ? 1 : 0)) > 0.000001d ? 0.1d : 0.0d;
    }

    public static double mcp_offset_mult7_2() {
        return Math.abs((double) ((((int) mcp_mult_byte2()) >> 6) == 1.0d ? 1 : 0)) > 0.000001d ? 1.0d : 0.0d;
    }

    public static double mcp_offset_mult7_3() {
        return Math.abs((double) ((((int) mcp_mult_byte2()) >> 6) == 2.0d ? 1 : 0)) > 0.000001d ? 2.0d : 0.0d;
    }

    public static double mcp_offset_mult7_4() {
        return Math.abs((double) ((((int) mcp_mult_byte2()) >> 6) == 3.0d ? 1 : 0)) > 0.000001d ? 10.0d : 0.0d;
    }

    /**
     * Exactly one of the four terms can be nonzero, so the sum equals that multiplier. Adding 0.0
     * leaves a double unchanged, so code 0 yields exactly 0.1 and the == 0.1 test in mcp3208_ch0
     * matches. For example, bits 0-1 set to 3 give 10.
     */
    public static double mcp_mult_0_out() {
        return (((mcp_mult0_1() + mcp_mult0_2()) + mcp_mult0_3()) + mcp_mult0_4());
    }

    public static double mcp_mult_1_out() {
        return (((mcp_mult1_1() + mcp_mult1_2()) + mcp_mult1_3()) + mcp_mult1_4());
    }

    public static double mcp_mult_2_out() {
        return (((mcp_mult2_1() + mcp_mult2_2()) + mcp_mult2_3()) + mcp_mult2_4());
    }

    public static double mcp_mult_5_out() {
        return (((mcp_mult5_1() + mcp_mult5_2()) + mcp_mult5_3()) + mcp_mult5_4());
    }

    public static double mcp_mult_6_out() {
        return (((mcp_mult6_1() + mcp_mult6_2()) + mcp_mult6_3()) + mcp_mult6_4());
    }

    public static double mcp_mult_7_out() {
        return (((mcp_mult7_1() + mcp_mult7_2()) + mcp_mult7_3()) + mcp_mult7_4());
    }

    /**
     * Sums in the same way over bits 4-5 of mcp_mult_byte1, giving the multiplier applied to
     * mcp_offset_0.
     */
    public static double mcp_offset_mult_0_out() {
        return (((mcp_offset_mult0_1() + mcp_offset_mult0_2()) + mcp_offset_mult0_3()) + mcp_offset_mult0_4());
    }

    public static double mcp_offset_mult_1_out() {
        return (((mcp_offset_mult1_1() + mcp_offset_mult1_2()) + mcp_offset_mult1_3()) + mcp_offset_mult1_4());
    }

    public static double mcp_offset_mult_2_out() {
        return (((mcp_offset_mult2_1() + mcp_offset_mult2_2()) + mcp_offset_mult2_3()) + mcp_offset_mult2_4());
    }

    public static double mcp_offset_mult_5_out() {
        return (((mcp_offset_mult5_1() + mcp_offset_mult5_2()) + mcp_offset_mult5_3()) + mcp_offset_mult5_4());
    }

    public static double mcp_offset_mult_6_out() {
        return (((mcp_offset_mult6_1() + mcp_offset_mult6_2()) + mcp_offset_mult6_3()) + mcp_offset_mult6_4());
    }

    public static double mcp_offset_mult_7_out() {
        return (((mcp_offset_mult7_1() + mcp_offset_mult7_2()) + mcp_offset_mult7_3()) + mcp_offset_mult7_4());
    }

    /**
     * raw / 4.096 * 5 maps raw 4096 to 5000 and 2048 to 2500. Those are the units of
     * calc_anytrim_bin_mcp, where stored 16 becomes 16 * 312.5 = 5000. clt_curve supplies the 17
     * outputs matching those 17 axis points.
     */
    public static double calc_ch0_as_clt() {
        return interpolate2d(calc_anytrim_bin_mcp(), clt_curve(), (raw_adc_ch0() / 4.096d) * 5.0d);
    }

    public static double calc_ch0_as_mat() {
        return interpolate2d(calc_anytrim_bin_mcp(), mat_curve(), (raw_adc_ch0() / 4.096d) * 5.0d);
    }

    public static double calc_ch0_as_custom() {
        return interpolate2d(calc_anytrim_bin_mcp(), custom_curve(), (raw_adc_ch0() / 4.096d) * 5.0d);
    }

    /**
     * When mcp_scale_0 is nonzero the result is linear. With scale 100, multiplier code 1 and raw
     * 2048 that gives 100 * 1 / 4096 * 2048 = 50; an offset stored 137 (10) times offset code 2
     * (2) then adds 20, for 70. When the scale is 0, the multiplier field picks a curve instead:
     * code 2 the custom curve, code 0 the clt curve, and codes 1 or 3 the mat curve.
     */
    public static double mcp3208_ch0() {
        return (Math.abs(mcp_scale_0()) > 0.000001d ? ((((mcp_scale_0() * mcp_mult_0_out()) / 4096.0d) * raw_adc_ch0()) + (mcp_offset_0() * mcp_offset_mult_0_out())) : Math.abs(mcp_mult_0_out() == 2.0d ? 1 : 0) > 0.000001d ? calc_ch0_as_custom() : Math.abs(mcp_mult_0_out() == 0.1d ? 1 : 0) > 0.000001d ? calc_ch0_as_clt() : calc_ch0_as_mat());
    }

    public static double calc_ch1_as_clt() {
        return interpolate2d(calc_anytrim_bin_mcp(), clt_curve(), (raw_adc_ch1() / 4.096d) * 5.0d);
    }

    public static double calc_ch1_as_mat() {
        return interpolate2d(calc_anytrim_bin_mcp(), mat_curve(), (raw_adc_ch1() / 4.096d) * 5.0d);
    }

    public static double calc_ch1_as_custom() {
        return interpolate2d(calc_anytrim_bin_mcp(), custom_curve(), (raw_adc_ch1() / 4.096d) * 5.0d);
    }

    /**
     * Same logic as mcp3208_ch0, using scale byte 12, offset byte 5, multiplier bits 2-3 of byte
     * 17 and offset bits 6-7 of byte 18.
     */
    public static double mcp3208_ch1() {
        return (Math.abs(mcp_scale_1()) > 0.000001d ? ((((mcp_scale_1() * mcp_mult_1_out()) / 4096.0d) * raw_adc_ch1()) + (mcp_offset_1() * mcp_offset_mult_1_out())) : Math.abs(mcp_mult_1_out() == 2.0d ? 1 : 0) > 0.000001d ? calc_ch1_as_custom() : Math.abs(mcp_mult_1_out() == 0.1d ? 1 : 0) > 0.000001d ? calc_ch1_as_clt() : calc_ch1_as_mat());
    }

    public static double calc_ch2_as_clt() {
        return interpolate2d(calc_anytrim_bin_mcp(), clt_curve(), (raw_adc_ch2() / 4.096d) * 5.0d);
    }

    public static double calc_ch2_as_mat() {
        return interpolate2d(calc_anytrim_bin_mcp(), mat_curve(), (raw_adc_ch2() / 4.096d) * 5.0d);
    }

    public static double calc_ch2_as_custom() {
        return interpolate2d(calc_anytrim_bin_mcp(), custom_curve(), (raw_adc_ch2() / 4.096d) * 5.0d);
    }

    /**
     * Same logic, using scale byte 13, offset byte 6, multiplier bits 4-5 of byte 17 and offset
     * bits 0-1 of byte 10.
     */
    public static double mcp3208_ch2() {
        return (Math.abs(mcp_scale_2()) > 0.000001d ? ((((mcp_scale_2() * mcp_mult_2_out()) / 4096.0d) * raw_adc_ch2()) + (mcp_offset_2() * mcp_offset_mult_2_out())) : Math.abs(mcp_mult_2_out() == 2.0d ? 1 : 0) > 0.000001d ? calc_ch2_as_custom() : Math.abs(mcp_mult_2_out() == 0.1d ? 1 : 0) > 0.000001d ? calc_ch2_as_clt() : calc_ch2_as_mat());
    }

    public static double calc_ch5_as_clt() {
        return interpolate2d(calc_anytrim_bin_mcp(), clt_curve(), (raw_adc_ch5() / 4.096d) * 5.0d);
    }

    public static double calc_ch5_as_mat() {
        return interpolate2d(calc_anytrim_bin_mcp(), mat_curve(), (raw_adc_ch5() / 4.096d) * 5.0d);
    }

    public static double calc_ch5_as_custom() {
        return interpolate2d(calc_anytrim_bin_mcp(), custom_curve(), (raw_adc_ch5() / 4.096d) * 5.0d);
    }

    /**
     * Same logic, using scale byte 14, offset byte 7, multiplier bits 6-7 of byte 17 and offset
     * bits 2-3 of byte 10.
     */
    public static double mcp3208_ch5() {
        return (Math.abs(mcp_scale_5()) > 0.000001d ? ((((mcp_scale_5() * mcp_mult_5_out()) / 4096.0d) * raw_adc_ch5()) + (mcp_offset_5() * mcp_offset_mult_5_out())) : Math.abs(mcp_mult_5_out() == 2.0d ? 1 : 0) > 0.000001d ? calc_ch5_as_custom() : Math.abs(mcp_mult_5_out() == 0.1d ? 1 : 0) > 0.000001d ? calc_ch5_as_clt() : calc_ch5_as_mat());
    }

    public static double calc_ch6_as_clt() {
        return interpolate2d(calc_anytrim_bin_mcp(), clt_curve(), (raw_adc_ch6() / 4.096d) * 5.0d);
    }

    public static double calc_ch6_as_mat() {
        return interpolate2d(calc_anytrim_bin_mcp(), mat_curve(), (raw_adc_ch6() / 4.096d) * 5.0d);
    }

    public static double calc_ch6_as_custom() {
        return interpolate2d(calc_anytrim_bin_mcp(), custom_curve(), (raw_adc_ch6() / 4.096d) * 5.0d);
    }

    /**
     * Same logic, using scale byte 15, offset byte 8, multiplier bits 0-1 of byte 18 and offset
     * bits 4-5 of byte 10.
     */
    public static double mcp3208_ch6() {
        return (Math.abs(mcp_scale_6()) > 0.000001d ? ((((mcp_scale_6() * mcp_mult_6_out()) / 4096.0d) * raw_adc_ch6()) + (mcp_offset_6() * mcp_offset_mult_6_out())) : Math.abs(mcp_mult_6_out() == 2.0d ? 1 : 0) > 0.000001d ? calc_ch6_as_custom() : Math.abs(mcp_mult_6_out() == 0.1d ? 1 : 0) > 0.000001d ? calc_ch6_as_clt() : calc_ch6_as_mat());
    }

    public static double calc_ch7_as_clt() {
        return interpolate2d(calc_anytrim_bin_mcp(), clt_curve(), (raw_adc_ch7() / 4.096d) * 5.0d);
    }

    public static double calc_ch7_as_mat() {
        return interpolate2d(calc_anytrim_bin_mcp(), mat_curve(), (raw_adc_ch7() / 4.096d) * 5.0d);
    }

    public static double calc_ch7_as_custom() {
        return interpolate2d(calc_anytrim_bin_mcp(), custom_curve(), (raw_adc_ch7() / 4.096d) * 5.0d);
    }

    /**
     * Same logic, using scale byte 16, offset byte 9, multiplier bits 2-3 of byte 18 and offset
     * bits 6-7 of byte 10.
     */
    public static double mcp3208_ch7() {
        return (Math.abs(mcp_scale_7()) > 0.000001d ? ((((mcp_scale_7() * mcp_mult_7_out()) / 4096.0d) * raw_adc_ch7()) + (mcp_offset_7() * mcp_offset_mult_7_out())) : Math.abs(mcp_mult_7_out() == 2.0d ? 1 : 0) > 0.000001d ? calc_ch7_as_custom() : Math.abs(mcp_mult_7_out() == 0.1d ? 1 : 0) > 0.000001d ? calc_ch7_as_clt() : calc_ch7_as_mat());
    }

    /**
     * The _pre accessors return their mcp3208 channel unchanged.
     */
    public static double mcp3208_ch0_pre() {
        return mcp3208_ch0();
    }

    public static double mcp3208_ch1_pre() {
        return mcp3208_ch1();
    }

    public static double mcp3208_ch2_pre() {
        return mcp3208_ch2();
    }

    public static double mcp3208_ch5_pre() {
        return mcp3208_ch5();
    }

    public static double mcp3208_ch6_pre() {
        return mcp3208_ch6();
    }

    public static double mcp3208_ch7_pre() {
        return mcp3208_ch7();
    }

    /**
     * With injrampup_battfac stored 10 (160) at 14 V, the result is 1 - 160 * 7 / 4096 / 30 ≈
     * 0.9909.
     */
    public static double calc_PulseWidth_ramp5() {
        return 1.0d - ((((injrampup_battfac() * 1.0d) * (batteryVoltage() - 7.0d)) / 4096.0d) / 30.0d);
    }

    /**
     * At or below 7 V this returns 1, so calc_PulseWidth_ramp5, which would exceed 1 there, is not
     * used.
     */
    public static double calc_PulseWidth_ramp4() {
        return (Math.abs(batteryVoltage() <= 7.0d ? 1 : 0) > 0.000001d) ? 1.0d : calc_PulseWidth_ramp5();
    }

    /**
     * injocfuel stored 50 gives 1200; with ramp4 at 1 the result is 1.2 * 2 / 3 = 0.8.
     */
    public static double calc_PulseWidth_ramp3() {
        return (((calc_PulseWidth_ramp4() * injocfuel()) / 1000.0d) * 2.0d) / 3.0d;
    }

    /**
     * A ramp3 of zero or less is replaced by 1e-7, so calc_PulseWidth_ramp_index divides by a tiny
     * positive number rather than by zero.
     */
    public static double calc_PulseWidth_ramp2() {
        return Math.abs(calc_PulseWidth_ramp3() > 0.0d ? 1 : 0) > 0.000001d ? calc_PulseWidth_ramp3() : (1 * 1.0E-7d);
    }

    /**
     * pulseWidth_raw 1.0 gives 1 / 4 * 1000 / 256 = 0.9765625, which divided by a ramp2 of 0.8 is
     * about 1.22.
     */
    public static double calc_PulseWidth_ramp_index() {
        return (((pulseWidth_raw() / 4.0d) * 1000.0d) / 256.0d) / calc_PulseWidth_ramp2();
    }

    /**
     * Looks the index up with injopentable_head (page 31, bytes 36-99) as the axis and
     * injopentable (bytes 100-163) as the values, then scales the result by ramp2 / 256.
     */
    public static double calc_PulseWidth_ramp1() {
        return (interpolate2d(injopentable_head(), injopentable(), calc_PulseWidth_ramp_index()) * calc_PulseWidth_ramp2()) / 256.0d;
    }

    /**
     * A pulseWidth_raw above two thirds of ramp2 takes the full ramp2, otherwise the table value.
     * For example, 1.0 against a threshold of 0.8 * 2 / 3 ≈ 0.533 returns 0.8.
     */
    public static double calc_PulseWidth_ramp_1() {
        return Math.abs((double) (pulseWidth_raw() > ((calc_PulseWidth_ramp2() * 2.0d) / 3.0d) ? 1 : 0)) > 0.000001d ? calc_PulseWidth_ramp2() : calc_PulseWidth_ramp1();
    }

    /**
     * Interpolates batteryVoltage over the five injbatttable points (page 31, bytes 164-168)
     * against the five inj_deadtime values (page 9, bytes 85-89, times 16), then divides by 1000.
     */
    public static double calc_PulseWidth_vbatt_s1() {
        return interpolate2d(injbatttable(), inj_deadtime(), batteryVoltage()) / 1000.0d;
    }

    /**
     * Caps the sum at 3840: injopen stored 200 (3200) plus battfac stored 50 (800) gives 4000,
     * which becomes 3840.
     */
    public static double calc_PulseWidth_vbatt2() {
        double result;
        if (Math.abs(injopen() + battfac() > 3840.0d ? 1 : 0) > 0.000001d) {
            result = 3840.0d;
        } else {
            result = injopen() + battfac();
        }
        return result;
    }

    /**
     * The difference is floored at 0, so when injopen is not above battfac the result is 0.
     */
    public static double calc_PulseWidth_vbatt1() {
        return Math.abs(injopen() > battfac() ? 1 : 0) > 0.000001d ? injopen() - battfac() : 0.0d;
    }

    /**
     * When config11 bit 1 is set, the table path is used. Otherwise the result comes from the
     * two-point interpolate call spanning 7 V and 19 V, with vbatt2 and vbatt1 as the endpoint
     * values, divided by 1000.
     */
    public static double calc_PulseWidth_vbatt() {
        return (Math.abs((double) ((((int) config11() & 2) == 2) ? 1 : 0)) > 0.000001d) ? calc_PulseWidth_vbatt_s1() : interpolate(7.0d, 19.0d, calc_PulseWidth_vbatt2(), calc_PulseWidth_vbatt1(), batteryVoltage()) / 1000.0d;
    }

    /**
     * Every call recomputes the ramp and battery terms from pages, so results follow any page
     * update immediately.
     */
    public static double pulseWidth() {
        double result;
        // An exact raw zero returns 0 without adding calc_PulseWidth_ramp or
        // calc_PulseWidth_vbatt; any nonzero raw value gets both added.
        if (Math.abs(pulseWidth_raw() == 0.0d ? 1 : 0) > 0.000001d) {
            result = 0.0d;
        } else {
            result = (pulseWidth_raw() + calc_PulseWidth_ramp()) + calc_PulseWidth_vbatt();
        }
        return result;
    }

    /**
     * Bits 0-7 return the whole byte, the same as scalar_u08 with scale 1 for stored values
     * 0..255.
     */
    public static double divider() {
        return bits_u08(5, 30, 0, 7);
    }

    /**
     * alternate and alternateCyl share byte 31: stored 10 (binary 1010) gives alternate 10 and
     * alternateCyl 2.
     */
    public static double alternate() {
        return scalar_u08(5, 31, 1.0d, 0.0d);
    }

    public static double alternateCyl() {
        return bits_u08(5, 31, 0, 2);
    }

    /**
     * injopen and battfac are scaled by 16, so stored 200 gives 3200.
     */
    public static double injopen() {
        return scalar_u08(5, 32, 16.0d, 0.0d);
    }

    public static double battfac() {
        return scalar_u08(5, 33, 16.0d, 0.0d);
    }

    /**
     * Computes (stored - 128) * 0.25, so stored 100 gives -7.
     */
    public static double kpaoffs() {
        return scalar_u08(5, 35, 0.25d, -128.0d);
    }

    /**
     * Scaled by 24, so stored 50 gives 1200.
     */
    public static double injocfuel() {
        return scalar_u08(5, 36, 24.0d, 0.0d);
    }

    public static double injrampup_battfac() {
        return scalar_u08(5, 37, 16.0d, 0.0d);
    }

    /**
     * Bit 1 of this byte chooses between the ramp term and the table dead-time path in pulseWidth.
     */
    public static double config11() {
        return scalar_u08(5, 62, 1.0d, 0.0d);
    }

    public static double iac_ki() {
        return scalar_u08(5, 88, 1.0d, 0.0d);
    }

    public static double egt1_cal() {
        return scalar_u08(5, 230, 1.0d, 0.0d);
    }

    /**
     * Scaled by 2, so stored 50 gives 100. hybridmaptps compares map against this value.
     */
    public static double nonve_kpalookup_minkpa() {
        return scalar_u08(5, 242, 2.0d, 0.0d);
    }

    /**
     * Bit 5 (value 32) selects speed2 in roadSpeed_show.
     */
    public static double iac_conf2() {
        return scalar_u08(9, 41, 1.0d, 0.0d);
    }

    /**
     * Five values from offsets 85 to 89, each times 16; used as the output table in
     * calc_PulseWidth_vbatt_s1.
     */
    public static ArrayList<Double> inj_deadtime() {
        ArrayList<Double> temp = array_u08(9, 85, 16.0d, 0.0d, 5);
        return temp;
    }

    /**
     * Bit 3 (value 8) gates extrig_angle.
     */
    public static double camshaft_control_raw() {
        return scalar_u08(9, 110, 1.0d, 0.0d);
    }

    /**
     * A 16-bit value over offsets 136 and 137, so clt_curve starts at 138.
     */
    public static double inj_size() {
        return scalar_u16(9, 136, 1.0d, 0.0d);
    }

    /**
     * 17 values from 138 to 154, each stored minus 100. mat_curve begins directly after, at 155
     * through 171.
     */
    public static ArrayList<Double> clt_curve() {
        ArrayList<Double> temp = array_u08(9, 138, 1.0d, -100.0d, 17);
        return temp;
    }

    public static ArrayList<Double> mat_curve() {
        ArrayList<Double> temp = array_u08(9, 155, 1.0d, -100.0d, 17);
        return temp;
    }

    /**
     * Each offset is stored minus 127, so 127 gives 0. Offsets 4 to 9 serve channels 0, 1, 2, 5, 6
     * and 7.
     */
    public static double mcp_offset_0() {
        return scalar_u08(16, 4, 1.0d, -127.0d);
    }

    public static double mcp_offset_1() {
        return scalar_u08(16, 5, 1.0d, -127.0d);
    }

    public static double mcp_offset_2() {
        return scalar_u08(16, 6, 1.0d, -127.0d);
    }

    public static double mcp_offset_5() {
        return scalar_u08(16, 7, 1.0d, -127.0d);
    }

    public static double mcp_offset_6() {
        return scalar_u08(16, 8, 1.0d, -127.0d);
    }

    public static double mcp_offset_7() {
        return scalar_u08(16, 9, 1.0d, -127.0d);
    }

    /**
     * The whole byte 10; the bits_u08 accessors after it split it into the same four fields the
     * mcp_offset_mult2, 5, 6 and 7 groups decode.
     */
    public static double mcp_mult_byte2() {
        return scalar_u08(16, 10, 1.0d, 0.0d);
    }

    public static double mcp_offset_mult_2() {
        return bits_u08(16, 10, 0, 1);
    }

    public static double mcp_offset_mult_5() {
        return bits_u08(16, 10, 2, 3);
    }

    public static double mcp_offset_mult_6() {
        return bits_u08(16, 10, 4, 5);
    }

    public static double mcp_offset_mult_7() {
        return bits_u08(16, 10, 6, 7);
    }

    /**
     * mcp_scale_0 and mcp_mode_0 read the whole of byte 11 and return the same number for stored
     * 0..255; the same pairing holds for bytes 12 to 16.
     */
    public static double mcp_scale_0() {
        return scalar_u08(16, 11, 1.0d, 0.0d);
    }

    public static double mcp_mode_0() {
        return bits_u08(16, 11, 0, 7);
    }

    public static double mcp_scale_1() {
        return scalar_u08(16, 12, 1.0d, 0.0d);
    }

    public static double mcp_mode_1() {
        return bits_u08(16, 12, 0, 7);
    }

    public static double mcp_scale_2() {
        return scalar_u08(16, 13, 1.0d, 0.0d);
    }

    public static double mcp_mode_2() {
        return bits_u08(16, 13, 0, 7);
    }

    public static double mcp_scale_5() {
        return scalar_u08(16, 14, 1.0d, 0.0d);
    }

    public static double mcp_mode_5() {
        return bits_u08(16, 14, 0, 7);
    }

    public static double mcp_scale_6() {
        return scalar_u08(16, 15, 1.0d, 0.0d);
    }

    public static double mcp_mode_6() {
        return bits_u08(16, 15, 0, 7);
    }

    public static double mcp_scale_7() {
        return scalar_u08(16, 16, 1.0d, 0.0d);
    }

    public static double mcp_mode_7() {
        return bits_u08(16, 16, 0, 7);
    }

    /**
     * mcp_curve_0 and mcp_mult_0 read identical bits 0-1. This matches mcp3208_ch0, where the
     * multiplier code also selects the curve when the scale is 0.
     */
    public static double mcp_mult_byte0() {
        return scalar_u08(16, 17, 1.0d, 0.0d);
    }

    public static double mcp_curve_0() {
        return bits_u08(16, 17, 0, 1);
    }

    public static double mcp_mult_0() {
        return bits_u08(16, 17, 0, 1);
    }

    public static double mcp_curve_1() {
        return bits_u08(16, 17, 2, 3);
    }

    public static double mcp_mult_1() {
        return bits_u08(16, 17, 2, 3);
    }

    public static double mcp_curve_2() {
        return bits_u08(16, 17, 4, 5);
    }

    public static double mcp_mult_2() {
        return bits_u08(16, 17, 4, 5);
    }

    public static double mcp_curve_5() {
        return bits_u08(16, 17, 6, 7);
    }

    public static double mcp_mult_5() {
        return bits_u08(16, 17, 6, 7);
    }

    /**
     * Byte 18 splits into curve or multiplier fields for channels 6 and 7, then offset-multiplier
     * fields for channels 0 and 1.
     */
    public static double mcp_mult_byte1() {
        return scalar_u08(16, 18, 1.0d, 0.0d);
    }

    public static double mcp_curve_6() {
        return bits_u08(16, 18, 0, 1);
    }

    public static double mcp_mult_6() {
        return bits_u08(16, 18, 0, 1);
    }

    public static double mcp_curve_7() {
        return bits_u08(16, 18, 2, 3);
    }

    public static double mcp_mult_7() {
        return bits_u08(16, 18, 2, 3);
    }

    public static double mcp_offset_mult_0() {
        return bits_u08(16, 18, 4, 5);
    }

    public static double mcp_offset_mult_1() {
        return bits_u08(16, 18, 6, 7);
    }

    /**
     * Page 30 offsets 0 to 5 hold one byte per channel, for 0, 1, 2, 5, 6 and 7. The low nibble is
     * the type and bit 4 is read by the matching _ms accessor.
     */
    public static double adc0_type() {
        return bits_u08(30, 0, 0, 3);
    }

    public static double adc0_ms() {
        return bits_u08(30, 0, 4, 4);
    }

    public static double adc1_type() {
        return bits_u08(30, 1, 0, 3);
    }

    public static double adc1_ms() {
        return bits_u08(30, 1, 4, 4);
    }

    public static double adc2_type() {
        return bits_u08(30, 2, 0, 3);
    }

    public static double adc2_ms() {
        return bits_u08(30, 2, 4, 4);
    }

    public static double adc5_type() {
        return bits_u08(30, 3, 0, 3);
    }

    public static double adc5_ms() {
        return bits_u08(30, 3, 4, 4);
    }

    public static double adc6_type() {
        return bits_u08(30, 4, 0, 3);
    }

    public static double adc6_ms() {
        return bits_u08(30, 4, 4, 4);
    }

    public static double adc7_type() {
        return bits_u08(30, 5, 0, 3);
    }

    public static double adc7_ms() {
        return bits_u08(30, 5, 4, 4);
    }

    /**
     * 17 values from offsets 7 to 23, each stored minus 100; used as the curve for multiplier code
     * 2.
     */
    public static ArrayList<Double> custom_curve() {
        ArrayList<Double> temp = array_u08(30, 7, 1.0d, -100.0d, 17);
        return temp;
    }

    /**
     * The shared 17-point axis from offsets 19 to 35, scaled by 312.5, so stored 16 gives 5000,
     * matching the raw / 4.096 * 5 input.
     */
    public static ArrayList<Double> calc_anytrim_bin_mcp() {
        ArrayList<Double> temp = array_u08(31, 19, 312.5d, 0.0d, 17);
        return temp;
    }

    /**
     * 64 axis bytes from offsets 36 to 99; injopentable follows at 100.
     */
    public static ArrayList<Double> injopentable_head() {
        ArrayList<Double> temp = array_u08(31, 36, 1.0d, 0.0d, 64);
        return temp;
    }

    /**
     * 64 value bytes from offsets 100 to 163, paired index for index with injopentable_head.
     */
    public static ArrayList<Double> injopentable() {
        ArrayList<Double> temp = array_u08(31, 100, 1.0d, 0.0d, 64);
        return temp;
    }

    /**
     * Five axis bytes from offsets 164 to 168, paired with the five inj_deadtime values.
     */
    public static ArrayList<Double> injbatttable() {
        ArrayList<Double> temp = array_u08(31, 164, 1.0d, 0.0d, 5);
        return temp;
    }

    /**
     * Keys each Symbol by a method name, passing that name twice and -1 to its constructor.
     * Settings accessors such as divider, injopen and config11 have no entry, so looking them up
     * returns null.
     */
    private static Map<String, Symbol> initSymbolsMethod() {
        // A HashMap does not keep insertion order, so iterating symbols visits entries in an order
        // unrelated to the put calls below. A repeated key would replace the earlier entry.
        Map<String, Symbol> symbols = new HashMap<>();
        symbols.put("accDecEnrich", new Symbol("accDecEnrich", "accDecEnrich", -1));
        symbols.put("ccPhr", new Symbol("ccPhr", "ccPhr", -1));
        symbols.put("mcp_offset_mult7_1", new Symbol("mcp_offset_mult7_1", "mcp_offset_mult7_1", -1));
        symbols.put("lambda", new Symbol("lambda", "lambda", -1));
        symbols.put("mcp_offset_mult7_2", new Symbol("mcp_offset_mult7_2", "mcp_offset_mult7_2", -1));
        symbols.put("time", new Symbol("time", "time", -1));
        symbols.put("ebp", new Symbol("ebp", "ebp", -1));
        symbols.put("roadSpeed_show", new Symbol("roadSpeed_show", "roadSpeed_show", -1));
        symbols.put("mcp_offset_mult7_3", new Symbol("mcp_offset_mult7_3", "mcp_offset_mult7_3", -1));
        symbols.put("mcp_offset_mult7_4", new Symbol("mcp_offset_mult7_4", "mcp_offset_mult7_4", -1));
        symbols.put("calc_ch6_as_clt", new Symbol("calc_ch6_as_clt", "calc_ch6_as_clt", -1));
        symbols.put("mcp_offset_mult6_4", new Symbol("mcp_offset_mult6_4", "mcp_offset_mult6_4", -1));
        symbols.put("mcp_offset_mult6_2", new Symbol("mcp_offset_mult6_2", "mcp_offset_mult6_2", -1));
        symbols.put("mcp_mult_6_out", new Symbol("mcp_mult_6_out", "mcp_mult_6_out", -1));
        symbols.put("mcp_offset_mult6_3", new Symbol("mcp_offset_mult6_3", "mcp_offset_mult6_3", -1));
        symbols.put("isWOT", new Symbol("isWOT", "isWOT", -1));
        symbols.put("mcp3208_ch5_pre", new Symbol("mcp3208_ch5_pre", "mcp3208_ch5_pre", -1));
        symbols.put("fp", new Symbol("fp", "fp", -1));
        symbols.put("calc_dtpsdt", new Symbol("calc_dtpsdt", "calc_dtpsdt", -1));
        symbols.put("mcp_offset_mult6_1", new Symbol("mcp_offset_mult6_1", "mcp_offset_mult6_1", -1));
        symbols.put("mcp_mult_1_out", new Symbol("mcp_mult_1_out", "mcp_mult_1_out", -1));
        symbols.put("engine", new Symbol("engine", "engine", -1));
        symbols.put("mcp3208_ch0_pre", new Symbol("mcp3208_ch0_pre", "mcp3208_ch0_pre", -1));
        symbols.put("mcpmult1", new Symbol("mcpmult1", "mcpmult1", -1));
        symbols.put("isLaunch", new Symbol("isLaunch", "isLaunch", -1));
        symbols.put("isEEBusy", new Symbol("isEEBusy", "isEEBusy", -1));
        symbols.put("dt", new Symbol("dt", "dt", -1));
        symbols.put("mapRel", new Symbol("mapRel", "mapRel", -1));
        symbols.put("egoADC", new Symbol("egoADC", "egoADC", -1));
        symbols.put("calc_PulseWidth_vbatt1", new Symbol("calc_PulseWidth_vbatt1", "calc_PulseWidth_vbatt1", -1));
        symbols.put("calc_PulseWidth_vbatt2", new Symbol("calc_PulseWidth_vbatt2", "calc_PulseWidth_vbatt2", -1));
        symbols.put("boost_dc", new Symbol("boost_dc", "boost_dc", -1));
        symbols.put("isDecel", new Symbol("isDecel", "isDecel", -1));
        symbols.put("pulseWidth", new Symbol("pulseWidth", "pulseWidth", -1));
        symbols.put("misc2_raw", new Symbol("misc2_raw", "misc2_raw", -1));
        symbols.put("isIAC", new Symbol("isIAC", "isIAC", -1));
        symbols.put("isTriggerError", new Symbol("isTriggerError", "isTriggerError", -1));
        symbols.put("map", new Symbol("map", "map", -1));
        symbols.put("ccMin", new Symbol("ccMin", "ccMin", -1));
        symbols.put("raw_v_adc_ch3", new Symbol("raw_v_adc_ch3", "raw_v_adc_ch3", -1));
        symbols.put("raw_v_adc_ch2", new Symbol("raw_v_adc_ch2", "raw_v_adc_ch2", -1));
        symbols.put("raw_v_adc_ch1", new Symbol("raw_v_adc_ch1", "raw_v_adc_ch1", -1));
        symbols.put("raw_v_adc_ch0", new Symbol("raw_v_adc_ch0", "raw_v_adc_ch0", -1));
        symbols.put("calc_ch1_as_mat", new Symbol("calc_ch1_as_mat", "calc_ch1_as_mat", -1));
        symbols.put("lambda2", new Symbol("lambda2", "lambda2", -1));
        symbols.put("mat", new Symbol("mat", "mat", -1));
        symbols.put("mcp_offset_mult1_1", new Symbol("mcp_offset_mult1_1", "mcp_offset_mult1_1", -1));
        symbols.put("mcp_offset_mult1_2", new Symbol("mcp_offset_mult1_2", "mcp_offset_mult1_2", -1));
        symbols.put("mcp_offset_mult1_3", new Symbol("mcp_offset_mult1_3", "mcp_offset_mult1_3", -1));
        symbols.put("calc_PulseWidth_vbatt_s1", new Symbol("calc_PulseWidth_vbatt_s1", "calc_PulseWidth_vbatt_s1", -1));
        symbols.put("mcp_offset_mult1_4", new Symbol("mcp_offset_mult1_4", "mcp_offset_mult1_4", -1));
        symbols.put("warmupEnrich", new Symbol("warmupEnrich", "warmupEnrich", -1));
        symbols.put("mcp_offset_mult0_1", new Symbol("mcp_offset_mult0_1", "mcp_offset_mult0_1", -1));
        symbols.put("raw_v_adc_ch6", new Symbol("raw_v_adc_ch6", "raw_v_adc_ch6", -1));
        symbols.put("mcp_offset_mult0_2", new Symbol("mcp_offset_mult0_2", "mcp_offset_mult0_2", -1));
        symbols.put("raw_v_adc_ch7", new Symbol("raw_v_adc_ch7", "raw_v_adc_ch7", -1));
        symbols.put("boostDC", new Symbol("boostDC", "boostDC", -1));
        symbols.put("mcp_offset_mult0_3", new Symbol("mcp_offset_mult0_3", "mcp_offset_mult0_3", -1));
        symbols.put("raw_v_adc_ch4", new Symbol("raw_v_adc_ch4", "raw_v_adc_ch4", -1));
        symbols.put("mcp_offset_mult0_4", new Symbol("mcp_offset_mult0_4", "mcp_offset_mult0_4", -1));
        symbols.put("raw_v_adc_ch5", new Symbol("raw_v_adc_ch5", "raw_v_adc_ch5", -1));
        symbols.put("boost_integral", new Symbol("boost_integral", "boost_integral", -1));
        symbols.put("dwell", new Symbol("dwell", "dwell", -1));
        symbols.put("throttle", new Symbol("throttle", "throttle", -1));
        symbols.put("als_igncut", new Symbol("als_igncut", "als_igncut", -1));
        symbols.put("height", new Symbol("height", "height", -1));
        symbols.put("calc_PulseWidth_ramp_index", new Symbol("calc_PulseWidth_ramp_index", "calc_PulseWidth_ramp_index", -1));
        symbols.put("speed2", new Symbol("speed2", "speed2", -1));
        symbols.put("isSparkCut", new Symbol("isSparkCut", "isSparkCut", -1));
        symbols.put("rtest6", new Symbol("rtest6", "rtest6", -1));
        symbols.put("rtest7", new Symbol("rtest7", "rtest7", -1));
        symbols.put("kpa_tps_blendADC", new Symbol("kpa_tps_blendADC", "kpa_tps_blendADC", -1));
        symbols.put("rtest4", new Symbol("rtest4", "rtest4", -1));
        symbols.put("rtest5", new Symbol("rtest5", "rtest5", -1));
        symbols.put("isFuelPump", new Symbol("isFuelPump", "isFuelPump", -1));
        symbols.put("adjust7_raw", new Symbol("adjust7_raw", "adjust7_raw", -1));
        symbols.put("mapADC", new Symbol("mapADC", "mapADC", -1));
        symbols.put("gpsSpeed", new Symbol("gpsSpeed", "gpsSpeed", -1));
        symbols.put("rtest3", new Symbol("rtest3", "rtest3", -1));
        symbols.put("isAccel", new Symbol("isAccel", "isAccel", -1));
        symbols.put("rtest2", new Symbol("rtest2", "rtest2", -1));
        symbols.put("rtest1", new Symbol("rtest1", "rtest1", -1));
        symbols.put("rtest0", new Symbol("rtest0", "rtest0", -1));
        symbols.put("calc_ch7_as_mat", new Symbol("calc_ch7_as_mat", "calc_ch7_as_mat", -1));
        symbols.put("matADC", new Symbol("matADC", "matADC", -1));
        symbols.put("batADC", new Symbol("batADC", "batADC", -1));
        symbols.put("misc4_raw", new Symbol("misc4_raw", "misc4_raw", -1));
        symbols.put("pulseWidth_raw", new Symbol("pulseWidth_raw", "pulseWidth_raw", -1));
        symbols.put("veCurr", new Symbol("veCurr", "veCurr", -1));
        symbols.put("cycleTime", new Symbol("cycleTime", "cycleTime", -1));
        symbols.put("knock2", new Symbol("knock2", "knock2", -1));
        symbols.put("mcp3208_ch6_pre", new Symbol("mcp3208_ch6_pre", "mcp3208_ch6_pre", -1));
        symbols.put("knock3", new Symbol("knock3", "knock3", -1));
        symbols.put("knock0", new Symbol("knock0", "knock0", -1));
        symbols.put("knock1", new Symbol("knock1", "knock1", -1));
        symbols.put("knock5", new Symbol("knock5", "knock5", -1));
        symbols.put("knock4", new Symbol("knock4", "knock4", -1));
        symbols.put("knock7", new Symbol("knock7", "knock7", -1));
        symbols.put("knock6", new Symbol("knock6", "knock6", -1));
        symbols.put("speed", new Symbol("speed", "speed", -1));
        symbols.put("charge_temp", new Symbol("charge_temp", "charge_temp", -1));
        symbols.put("mcp_offset_mult_5_out", new Symbol("mcp_offset_mult_5_out", "mcp_offset_mult_5_out", -1));
        symbols.put("l_100km_temp", new Symbol("l_100km_temp", "l_100km_temp", -1));
        symbols.put("raw_p_adc_ch0", new Symbol("raw_p_adc_ch0", "raw_p_adc_ch0", -1));
        symbols.put("raw_p_adc_ch1", new Symbol("raw_p_adc_ch1", "raw_p_adc_ch1", -1));
        symbols.put("raw_p_adc_ch6", new Symbol("raw_p_adc_ch6", "raw_p_adc_ch6", -1));
        symbols.put("Dspark", new Symbol("Dspark", "Dspark", -1));
        symbols.put("raw_p_adc_ch7", new Symbol("raw_p_adc_ch7", "raw_p_adc_ch7", -1));
        symbols.put("raw_p_adc_ch2", new Symbol("raw_p_adc_ch2", "raw_p_adc_ch2", -1));
        symbols.put("raw_p_adc_ch3", new Symbol("raw_p_adc_ch3", "raw_p_adc_ch3", -1));
        symbols.put("raw_p_adc_ch4", new Symbol("raw_p_adc_ch4", "raw_p_adc_ch4", -1));
        symbols.put("raw_p_adc_ch5", new Symbol("raw_p_adc_ch5", "raw_p_adc_ch5", -1));
        symbols.put("nissanTrigCount", new Symbol("nissanTrigCount", "nissanTrigCount", -1));
        symbols.put("rpm", new Symbol("rpm", "rpm", -1));
        symbols.put("l_100km", new Symbol("l_100km", "l_100km", -1));
        symbols.put("mcp_offset_mult_0_out", new Symbol("mcp_offset_mult_0_out", "mcp_offset_mult_0_out", -1));
        symbols.put("adjust5_raw", new Symbol("adjust5_raw", "adjust5_raw", -1));
        symbols.put("calc_ch0_as_custom", new Symbol("calc_ch0_as_custom", "calc_ch0_as_custom", -1));
        symbols.put("speed2_raw", new Symbol("speed2_raw", "speed2_raw", -1));
        symbols.put("mcp_mult_7_out", new Symbol("mcp_mult_7_out", "mcp_mult_7_out", -1));
        symbols.put("AT_Temp", new Symbol("AT_Temp", "AT_Temp", -1));
        symbols.put("status1", new Symbol("status1", "status1", -1));
        symbols.put("dtps", new Symbol("dtps", "dtps", -1));
        symbols.put("status_output", new Symbol("status_output", "status_output", -1));
        symbols.put("boost_dc_alt", new Symbol("boost_dc_alt", "boost_dc_alt", -1));
        symbols.put("calc_ch0_as_clt", new Symbol("calc_ch0_as_clt", "calc_ch0_as_clt", -1));
        symbols.put("iac_integral", new Symbol("iac_integral", "iac_integral", -1));
        symbols.put("drpm", new Symbol("drpm", "drpm", -1));
        symbols.put("latgtADC", new Symbol("latgtADC", "latgtADC", -1));
        symbols.put("afr", new Symbol("afr", "afr", -1));
        symbols.put("speedmph", new Symbol("speedmph", "speedmph", -1));
        symbols.put("vvt_position", new Symbol("vvt_position", "vvt_position", -1));
        symbols.put("calc_ch2_as_custom", new Symbol("calc_ch2_as_custom", "calc_ch2_as_custom", -1));
        symbols.put("coolantF", new Symbol("coolantF", "coolantF", -1));
        symbols.put("nSquirts", new Symbol("nSquirts", "nSquirts", -1));
        symbols.put("isALS", new Symbol("isALS", "isALS", -1));
        symbols.put("calc_PulseWidth_vbatt", new Symbol("calc_PulseWidth_vbatt", "calc_PulseWidth_vbatt", -1));
        symbols.put("knock_cyl_0_noise_val", new Symbol("knock_cyl_0_noise_val", "knock_cyl_0_noise_val", -1));
        symbols.put("extrig_angle", new Symbol("extrig_angle", "extrig_angle", -1));
        symbols.put("corrected_ve", new Symbol("corrected_ve", "corrected_ve", -1));
        symbols.put("isMisc2", new Symbol("isMisc2", "isMisc2", -1));
        symbols.put("isMisc1", new Symbol("isMisc1", "isMisc1", -1));
        symbols.put("status2", new Symbol("status2", "status2", -1));
        symbols.put("roadSpeed", new Symbol("roadSpeed", "roadSpeed", -1));
        symbols.put("mcp_mult_5_out", new Symbol("mcp_mult_5_out", "mcp_mult_5_out", -1));
        symbols.put("latitudeDec", new Symbol("latitudeDec", "latitudeDec", -1));
        symbols.put("egoADC2", new Symbol("egoADC2", "egoADC2", -1));
        symbols.put("mcp_mult_2_out", new Symbol("mcp_mult_2_out", "mcp_mult_2_out", -1));
        symbols.put("lambdatarget", new Symbol("lambdatarget", "lambdatarget", -1));
        symbols.put("egt1", new Symbol("egt1", "egt1", -1));
        symbols.put("adjust0_raw", new Symbol("adjust0_raw", "adjust0_raw", -1));
        symbols.put("calc_dmapdt", new Symbol("calc_dmapdt", "calc_dmapdt", -1));
        symbols.put("misc1_raw", new Symbol("misc1_raw", "misc1_raw", -1));
        symbols.put("isWarmup", new Symbol("isWarmup", "isWarmup", -1));
        symbols.put("knock_cyl_0_diff", new Symbol("knock_cyl_0_diff", "knock_cyl_0_diff", -1));
        symbols.put("sectrig_angle_inlet_raw", new Symbol("sectrig_angle_inlet_raw", "sectrig_angle_inlet_raw", -1));
        symbols.put("mcp3208_ch2_pre", new Symbol("mcp3208_ch2_pre", "mcp3208_ch2_pre", -1));
        symbols.put("calc_drpmdt", new Symbol("calc_drpmdt", "calc_drpmdt", -1));
        symbols.put("egt2", new Symbol("egt2", "egt2", -1));
        symbols.put("adjust3_raw", new Symbol("adjust3_raw", "adjust3_raw", -1));
        symbols.put("adjust6_raw", new Symbol("adjust6_raw", "adjust6_raw", -1));
        symbols.put("calc_PulseWidth_ramp_1", new Symbol("calc_PulseWidth_ramp_1", "calc_PulseWidth_ramp_1", -1));
        symbols.put("cltADC", new Symbol("cltADC", "cltADC", -1));
        symbols.put("adjust2_raw", new Symbol("adjust2_raw", "adjust2_raw", -1));
        symbols.put("isN2OActive", new Symbol("isN2OActive", "isN2OActive", -1));
        symbols.put("TriggerErrorType", new Symbol("TriggerErrorType", "TriggerErrorType", -1));
        symbols.put("isIAC2", new Symbol("isIAC2", "isIAC2", -1));
        symbols.put("INTspark", new Symbol("INTspark", "INTspark", -1));
        symbols.put("adjust1_raw", new Symbol("adjust1_raw", "adjust1_raw", -1));
        symbols.put("secl", new Symbol("secl", "secl", -1));
        symbols.put("rpmVHR", new Symbol("rpmVHR", "rpmVHR", -1));
        symbols.put("calc_ch6_as_custom", new Symbol("calc_ch6_as_custom", "calc_ch6_as_custom", -1));
        symbols.put("stallO2", new Symbol("stallO2", "stallO2", -1));
        symbols.put("mcp_mult0_1", new Symbol("mcp_mult0_1", "mcp_mult0_1", -1));
        symbols.put("mcp_mult0_2", new Symbol("mcp_mult0_2", "mcp_mult0_2", -1));
        symbols.put("mcp_mult0_3", new Symbol("mcp_mult0_3", "mcp_mult0_3", -1));
        symbols.put("calc_ch6_as_mat", new Symbol("calc_ch6_as_mat", "calc_ch6_as_mat", -1));
        symbols.put("calc_ch1_as_custom", new Symbol("calc_ch1_as_custom", "calc_ch1_as_custom", -1));
        symbols.put("longitudeDec", new Symbol("longitudeDec", "longitudeDec", -1));
        symbols.put("mcp3208_ch1_pre", new Symbol("mcp3208_ch1_pre", "mcp3208_ch1_pre", -1));
        symbols.put("speed_rpm_ratio", new Symbol("speed_rpm_ratio", "speed_rpm_ratio", -1));
        symbols.put("mcp_mult0_4", new Symbol("mcp_mult0_4", "mcp_mult0_4", -1));
        symbols.put("boost_tgt", new Symbol("boost_tgt", "boost_tgt", -1));
        symbols.put("mcp_offset_mult2_4", new Symbol("mcp_offset_mult2_4", "mcp_offset_mult2_4", -1));
        symbols.put("mcp_offset_mult2_2", new Symbol("mcp_offset_mult2_2", "mcp_offset_mult2_2", -1));
        symbols.put("mcp_offset_mult2_3", new Symbol("mcp_offset_mult2_3", "mcp_offset_mult2_3", -1));
        symbols.put("cycleFreq", new Symbol("cycleFreq", "cycleFreq", -1));
        symbols.put("mcp_offset_mult2_1", new Symbol("mcp_offset_mult2_1", "mcp_offset_mult2_1", -1));
        symbols.put("mcp_offset_mult5_3", new Symbol("mcp_offset_mult5_3", "mcp_offset_mult5_3", -1));
        symbols.put("mcp_offset_mult5_4", new Symbol("mcp_offset_mult5_4", "mcp_offset_mult5_4", -1));
        symbols.put("boostDCalt", new Symbol("boostDCalt", "boostDCalt", -1));
        symbols.put("mcp_offset_mult5_1", new Symbol("mcp_offset_mult5_1", "mcp_offset_mult5_1", -1));
        symbols.put("mcp_offset_mult5_2", new Symbol("mcp_offset_mult5_2", "mcp_offset_mult5_2", -1));
        symbols.put("camshaft_dc_inlet", new Symbol("camshaft_dc_inlet", "camshaft_dc_inlet", -1));
        symbols.put("calc_ch2_as_mat", new Symbol("calc_ch2_as_mat", "calc_ch2_as_mat", -1));
        symbols.put("calc_ch7_as_custom", new Symbol("calc_ch7_as_custom", "calc_ch7_as_custom", -1));
        symbols.put("gammaEnrich", new Symbol("gammaEnrich", "gammaEnrich", -1));
        symbols.put("calc_ch5_as_custom", new Symbol("calc_ch5_as_custom", "calc_ch5_as_custom", -1));
        symbols.put("calc_ch7_as_clt", new Symbol("calc_ch7_as_clt", "calc_ch7_as_clt", -1));
        symbols.put("egoCorrection", new Symbol("egoCorrection", "egoCorrection", -1));
        symbols.put("Dvvt", new Symbol("Dvvt", "Dvvt", -1));
        symbols.put("camshaft_dc_exhaust", new Symbol("camshaft_dc_exhaust", "camshaft_dc_exhaust", -1));
        symbols.put("mcp3208_ch7_pre", new Symbol("mcp3208_ch7_pre", "mcp3208_ch7_pre", -1));
        symbols.put("egoVoltage2", new Symbol("egoVoltage2", "egoVoltage2", -1));
        symbols.put("mcp_mult_0_out", new Symbol("mcp_mult_0_out", "mcp_mult_0_out", -1));
        symbols.put("calc_ch5_as_mat", new Symbol("calc_ch5_as_mat", "calc_ch5_as_mat", -1));
        symbols.put("specificFuelConsumption", new Symbol("specificFuelConsumption", "specificFuelConsumption", -1));
        symbols.put("alienspark", new Symbol("alienspark", "alienspark", -1));
        symbols.put("spark", new Symbol("spark", "spark", -1));
        symbols.put("calc_PulseWidth_ramp1", new Symbol("calc_PulseWidth_ramp1", "calc_PulseWidth_ramp1", -1));
        symbols.put("inj_stepper_pos", new Symbol("inj_stepper_pos", "inj_stepper_pos", -1));
        symbols.put("lt2", new Symbol("lt2", "lt2", -1));
        symbols.put("calc_PulseWidth_ramp4", new Symbol("calc_PulseWidth_ramp4", "calc_PulseWidth_ramp4", -1));
        symbols.put("calc_PulseWidth_ramp5", new Symbol("calc_PulseWidth_ramp5", "calc_PulseWidth_ramp5", -1));
        symbols.put("calc_PulseWidth_ramp2", new Symbol("calc_PulseWidth_ramp2", "calc_PulseWidth_ramp2", -1));
        symbols.put("lt1", new Symbol("lt1", "lt1", -1));
        symbols.put("calc_PulseWidth_ramp3", new Symbol("calc_PulseWidth_ramp3", "calc_PulseWidth_ramp3", -1));
        symbols.put("isEGO", new Symbol("isEGO", "isEGO", -1));
        symbols.put("raw_adc_ch0", new Symbol("raw_adc_ch0", "raw_adc_ch0", -1));
        symbols.put("raw_adc_ch1", new Symbol("raw_adc_ch1", "raw_adc_ch1", -1));
        symbols.put("raw_adc_ch2", new Symbol("raw_adc_ch2", "raw_adc_ch2", -1));
        symbols.put("raw_adc_ch7", new Symbol("raw_adc_ch7", "raw_adc_ch7", -1));
        symbols.put("raw_adc_ch3", new Symbol("raw_adc_ch3", "raw_adc_ch3", -1));
        symbols.put("raw_adc_ch4", new Symbol("raw_adc_ch4", "raw_adc_ch4", -1));
        symbols.put("raw_adc_ch5", new Symbol("raw_adc_ch5", "raw_adc_ch5", -1));
        symbols.put("raw_adc_ch6", new Symbol("raw_adc_ch6", "raw_adc_ch6", -1));
        symbols.put("misc3_raw", new Symbol("misc3_raw", "misc3_raw", -1));
        symbols.put("partialfuelcut", new Symbol("partialfuelcut", "partialfuelcut", -1));
        symbols.put("isAfterStart", new Symbol("isAfterStart", "isAfterStart", -1));
        symbols.put("sae_ve", new Symbol("sae_ve", "sae_ve", -1));
        symbols.put("speed_rpm_ratio_raw", new Symbol("speed_rpm_ratio_raw", "speed_rpm_ratio_raw", -1));
        symbols.put("egoVoltage", new Symbol("egoVoltage", "egoVoltage", -1));
        symbols.put("idleDC", new Symbol("idleDC", "idleDC", -1));
        symbols.put("rpmworkaround", new Symbol("rpmworkaround", "rpmworkaround", -1));
        symbols.put("tpsDOT", new Symbol("tpsDOT", "tpsDOT", -1));
        symbols.put("mcp_mult7_3", new Symbol("mcp_mult7_3", "mcp_mult7_3", -1));
        symbols.put("mcp_mult7_4", new Symbol("mcp_mult7_4", "mcp_mult7_4", -1));
        symbols.put("mcp_mult7_1", new Symbol("mcp_mult7_1", "mcp_mult7_1", -1));
        symbols.put("mcp_mult7_2", new Symbol("mcp_mult7_2", "mcp_mult7_2", -1));
        symbols.put("calc_ch2_as_clt", new Symbol("calc_ch2_as_clt", "calc_ch2_as_clt", -1));
        symbols.put("mcp_mult5_2", new Symbol("mcp_mult5_2", "mcp_mult5_2", -1));
        symbols.put("mcp_mult5_1", new Symbol("mcp_mult5_1", "mcp_mult5_1", -1));
        symbols.put("pulseWidthInMinute", new Symbol("pulseWidthInMinute", "pulseWidthInMinute", -1));
        symbols.put("extrig_angle_raw", new Symbol("extrig_angle_raw", "extrig_angle_raw", -1));
        symbols.put("mcp_mult5_4", new Symbol("mcp_mult5_4", "mcp_mult5_4", -1));
        symbols.put("mcp_mult5_3", new Symbol("mcp_mult5_3", "mcp_mult5_3", -1));
        symbols.put("lambda_corr_ego", new Symbol("lambda_corr_ego", "lambda_corr_ego", -1));
        symbols.put("coolant", new Symbol("coolant", "coolant", -1));
        symbols.put("tpsADC", new Symbol("tpsADC", "tpsADC", -1));
        symbols.put("isRunning", new Symbol("isRunning", "isRunning", -1));
        symbols.put("isConfsw", new Symbol("isConfsw", "isConfsw", -1));
        symbols.put("dmap", new Symbol("dmap", "dmap", -1));
        symbols.put("mcp_offset_mult_2_out", new Symbol("mcp_offset_mult_2_out", "mcp_offset_mult_2_out", -1));
        symbols.put("gear_raw", new Symbol("gear_raw", "gear_raw", -1));
        symbols.put("afrtarget", new Symbol("afrtarget", "afrtarget", -1));
        symbols.put("mcp_mult2_1", new Symbol("mcp_mult2_1", "mcp_mult2_1", -1));
        symbols.put("mcp_mult2_4", new Symbol("mcp_mult2_4", "mcp_mult2_4", -1));
        symbols.put("mcp_mult2_2", new Symbol("mcp_mult2_2", "mcp_mult2_2", -1));
        symbols.put("mcp_mult2_3", new Symbol("mcp_mult2_3", "mcp_mult2_3", -1));
        symbols.put("isShiftCut", new Symbol("isShiftCut", "isShiftCut", -1));
        symbols.put("knock_cyl_0_adjust", new Symbol("knock_cyl_0_adjust", "knock_cyl_0_adjust", -1));
        symbols.put("calc_ch5_as_clt", new Symbol("calc_ch5_as_clt", "calc_ch5_as_clt", -1));
        symbols.put("knock_cyl_0_knock_val", new Symbol("knock_cyl_0_knock_val", "knock_cyl_0_knock_val", -1));
        symbols.put("iac_integral_steps", new Symbol("iac_integral_steps", "iac_integral_steps", -1));
        symbols.put("speed_raw", new Symbol("speed_raw", "speed_raw", -1));
        symbols.put("sectrig_angle_inlet", new Symbol("sectrig_angle_inlet", "sectrig_angle_inlet", -1));
        symbols.put("mcp_mult6_4", new Symbol("mcp_mult6_4", "mcp_mult6_4", -1));
        symbols.put("mcp_mult6_3", new Symbol("mcp_mult6_3", "mcp_mult6_3", -1));
        symbols.put("matF", new Symbol("matF", "matF", -1));
        symbols.put("mcp_mult6_2", new Symbol("mcp_mult6_2", "mcp_mult6_2", -1));
        symbols.put("kpaoffs_calculated", new Symbol("kpaoffs_calculated", "kpaoffs_calculated", -1));
        symbols.put("mcp_mult6_1", new Symbol("mcp_mult6_1", "mcp_mult6_1", -1));
        symbols.put("kpa_tps_blend", new Symbol("kpa_tps_blend", "kpa_tps_blend", -1));
        symbols.put("isStage2", new Symbol("isStage2", "isStage2", -1));
        symbols.put("rpmdiff3", new Symbol("rpmdiff3", "rpmdiff3", -1));
        symbols.put("rpmdiff2", new Symbol("rpmdiff2", "rpmdiff2", -1));
        symbols.put("rpmdiff1", new Symbol("rpmdiff1", "rpmdiff1", -1));
        symbols.put("rpmdiff0", new Symbol("rpmdiff0", "rpmdiff0", -1));
        symbols.put("vvt_target", new Symbol("vvt_target", "vvt_target", -1));
        symbols.put("gear", new Symbol("gear", "gear", -1));
        symbols.put("afr_diff", new Symbol("afr_diff", "afr_diff", -1));
        symbols.put("INTdwell", new Symbol("INTdwell", "INTdwell", -1));
        symbols.put("hybridmaptps", new Symbol("hybridmaptps", "hybridmaptps", -1));
        symbols.put("lphr", new Symbol("lphr", "lphr", -1));
        symbols.put("mcp_offset_mult_1_out", new Symbol("mcp_offset_mult_1_out", "mcp_offset_mult_1_out", -1));
        symbols.put("calc_ch0_as_mat", new Symbol("calc_ch0_as_mat", "calc_ch0_as_mat", -1));
        symbols.put("iacPos", new Symbol("iacPos", "iacPos", -1));
        symbols.put("mapWoodGas", new Symbol("mapWoodGas", "mapWoodGas", -1));
        symbols.put("mcp_offset_mult_7_out", new Symbol("mcp_offset_mult_7_out", "mcp_offset_mult_7_out", -1));
        symbols.put("baroCorrection", new Symbol("baroCorrection", "baroCorrection", -1));
        symbols.put("mcp_offset_mult_6_out", new Symbol("mcp_offset_mult_6_out", "mcp_offset_mult_6_out", -1));
        symbols.put("calc_ch1_as_clt", new Symbol("calc_ch1_as_clt", "calc_ch1_as_clt", -1));
        symbols.put("iac_integral_signed", new Symbol("iac_integral_signed", "iac_integral_signed", -1));
        symbols.put("isWarningLight", new Symbol("isWarningLight", "isWarningLight", -1));
        symbols.put("altDiv", new Symbol("altDiv", "altDiv", -1));
        symbols.put("mcp3208_ch7", new Symbol("mcp3208_ch7", "mcp3208_ch7", -1));
        symbols.put("raw_c_adc_ch0", new Symbol("raw_c_adc_ch0", "raw_c_adc_ch0", -1));
        symbols.put("isCranking", new Symbol("isCranking", "isCranking", -1));
        symbols.put("raw_c_adc_ch1", new Symbol("raw_c_adc_ch1", "raw_c_adc_ch1", -1));
        symbols.put("mcp_mult1_3", new Symbol("mcp_mult1_3", "mcp_mult1_3", -1));
        symbols.put("raw_c_adc_ch2", new Symbol("raw_c_adc_ch2", "raw_c_adc_ch2", -1));
        symbols.put("mcp_mult1_4", new Symbol("mcp_mult1_4", "mcp_mult1_4", -1));
        symbols.put("ccPerMin", new Symbol("ccPerMin", "ccPerMin", -1));
        symbols.put("raw_c_adc_ch3", new Symbol("raw_c_adc_ch3", "raw_c_adc_ch3", -1));
        symbols.put("mcp3208_ch3", new Symbol("mcp3208_ch3", "mcp3208_ch3", -1));
        symbols.put("raw_c_adc_ch4", new Symbol("raw_c_adc_ch4", "raw_c_adc_ch4", -1));
        symbols.put("mcp3208_ch4", new Symbol("mcp3208_ch4", "mcp3208_ch4", -1));
        symbols.put("batteryVoltage", new Symbol("batteryVoltage", "batteryVoltage", -1));
        symbols.put("dutyCycle", new Symbol("dutyCycle", "dutyCycle", -1));
        symbols.put("raw_c_adc_ch5", new Symbol("raw_c_adc_ch5", "raw_c_adc_ch5", -1));
        symbols.put("mcp3208_ch5", new Symbol("mcp3208_ch5", "mcp3208_ch5", -1));
        symbols.put("raw_c_adc_ch6", new Symbol("raw_c_adc_ch6", "raw_c_adc_ch6", -1));
        symbols.put("mcp3208_ch6", new Symbol("mcp3208_ch6", "mcp3208_ch6", -1));
        symbols.put("mcp3208_ch0", new Symbol("mcp3208_ch0", "mcp3208_ch0", -1));
        symbols.put("mcp3208_ch2", new Symbol("mcp3208_ch2", "mcp3208_ch2", -1));
        symbols.put("mcp3208_ch1", new Symbol("mcp3208_ch1", "mcp3208_ch1", -1));
        symbols.put("mcp_mult1_2", new Symbol("mcp_mult1_2", "mcp_mult1_2", -1));
        symbols.put("mcp_mult1_1", new Symbol("mcp_mult1_1", "mcp_mult1_1", -1));
        symbols.put("adjust4_raw", new Symbol("adjust4_raw", "adjust4_raw", -1));
        symbols.put("lagtime", new Symbol("lagtime", "lagtime", -1));
        symbols.put("accelEnrich", new Symbol("accelEnrich", "accelEnrich", -1));
        symbols.put("speed2mph", new Symbol("speed2mph", "speed2mph", -1));
        symbols.put("rpmdiff4", new Symbol("rpmdiff4", "rpmdiff4", -1));
        symbols.put("rpmdiff5", new Symbol("rpmdiff5", "rpmdiff5", -1));
        symbols.put("rpmdiff6", new Symbol("rpmdiff6", "rpmdiff6", -1));
        symbols.put("raw_c_adc_ch7", new Symbol("raw_c_adc_ch7", "raw_c_adc_ch7", -1));
        symbols.put("o2notready", new Symbol("o2notready", "o2notready", -1));
        symbols.put("isRunningOrCranking", new Symbol("isRunningOrCranking", "isRunningOrCranking", -1));
        symbols.put("isSDcardLogging", new Symbol("isSDcardLogging", "isSDcardLogging", -1));
        symbols.put("isALsFuncActive", new Symbol("isALsFuncActive", "isALsFuncActive", -1));
        symbols.put("isKnocking", new Symbol("isKnocking", "isKnocking", -1));
        symbols.put("isTcFuncActive", new Symbol("isTcFuncActive", "isTcFuncActive", -1));
        return symbols;
    }
}
