/*
 * A dialog for calibrating one analog input channel. It fills six spinners from fixed option
 * arrays, then reads the channel's current type from IniFile. IniFile is reached by reflection
 * with method names built from the channel text; channel "3" gives "adc3_type" for reading and
 * "write_adc3_type" for writing. Only the type spinner is loaded from IniFile. writeType sends the
 * selected position back.
 */
package hu.brarivan.display.android;

import android.app.Dialog;
import android.content.Context;

import hu.brarivan.display.IniFile;
import hu.brarivan.display.R;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class AnalogInputCalibrationDialog extends Dialog
{
    private SpinnerExt mTypeSpinner = null;
    private SpinnerExt mMeasurementSystemSpinner = null;
    private SpinnerExt mCalibrationModeSpinner = null;
    private SpinnerExt mCurveSpinner = null;
    private SpinnerExt mScaleMultiplierSpinner = null;
    private SpinnerExt mOffsetMultiplierSpinner = null;

    /**
     * The index of each entry matches the number IniFile returns for the type, so the order must
     * not change. The 16 entries cover indices 0 to 15.
     */
    private final String mTypes[] = new String[] {
            "WBO2",
            "Fuel Pressure",
            "Oil Pressure",
            "Exhaust pressure",
            "Turbo Outlet Pressure",
            "Pan vacuum",
            "Transmission pressure",
            "Air temp",
            "Oil temp",
            "Trans temp",
            "Water temp",
            "Rear end temp",
            "IC Water temp",
            "Volt",
            "14",
            "15"
    };
    private final String mMeasurementSystems[] = new String[] {
            "Metric",
            "Imperial"
    };
    private final String mCalibrationModes[] = new String[] {
            "Curve",
            "Scaling"
    };
    private final String mCurves[] = new String[] {
            "CLT",
            "MAT",
            "Custom"
    };
    private final String mScaleMultipliers[] = new String[] {
            "/ 10",
            "x1",
            "x2",
            "x10"
    };
    private final String mOffsetMultipliers[] = new String[] {
            "/ 10",
            "x1",
            "x2",
            "x10"
    };

    /**
     * Inserted as-is into the IniFile method names.
     */
    private String mChannel = null;

    public AnalogInputCalibrationDialog(Context context, String channel)
    {
        super(context);
        this.mChannel = channel;
        // The layout must be set before the findViewById calls, or they find no views.
        setContentView(R.layout.analog_input_calibration_dialog);
        setTitle("Analog Input Calibration");

        mTypeSpinner = findViewById(R.id.aicd_type_spinner);
        mTypeSpinner.addItems(mTypes);

        mMeasurementSystemSpinner = findViewById(R.id.aicd_measurement_system_spinner);
        mMeasurementSystemSpinner.addItems(mMeasurementSystems);

        mCalibrationModeSpinner = findViewById(R.id.aicd_calibration_mode_spinner);
        mCalibrationModeSpinner.addItems(mCalibrationModes);

        mCurveSpinner = findViewById(R.id.aicd_curve_spinner);
        mCurveSpinner.addItems(mCurves);

        mScaleMultiplierSpinner = findViewById(R.id.aicd_scale_multiplier_spinner);
        mScaleMultiplierSpinner.addItems(mScaleMultipliers);

        mOffsetMultiplierSpinner = findViewById(R.id.aicd_offset_multiplier_spinner);
        mOffsetMultiplierSpinner.addItems(mOffsetMultipliers);

        read();
    }

    private void read()
    {
        // Any failure is swallowed: a missing method, a non-Double result, or an index outside 0
        // to 15. The type spinner then keeps its initial selection.
        try
        {
            readType();
        }
        catch (Exception e)
        {

        }
    }

    private void readType() throws NoSuchMethodException, SecurityException,
            IllegalAccessException,
            IllegalArgumentException, InvocationTargetException
    {
        // The result is truncated to an index; for example, 2.0 becomes 2 and selects "Oil
        // Pressure".
        int index = callIniFileFunction(String.format(Locale.US, "adc%s_type", mChannel));
        String type = mTypes[index];
        mTypeSpinner.selectItem(type);
    }

    private void writeType() throws NoSuchMethodException, SecurityException,
            IllegalAccessException,
            IllegalArgumentException, InvocationTargetException
    {
        // The spinner position is widened to double to match the write method's single double
        // parameter.
        callIniFileFunctionWithParam(String.format(Locale.US, "write_adc%s_type", mChannel),
                mTypeSpinner.getSelectedItemPosition());
    }

    private int callIniFileFunction(String name) throws NoSuchMethodException, SecurityException,
            IllegalAccessException,
            IllegalArgumentException, InvocationTargetException
    {
        // getMethod finds only a public method with no parameters, and invoke(null) requires it to
        // be static. The result is cast to Double and truncated to int.
        return (int) ((Double) IniFile.class.getMethod(name)
                .invoke(null)).doubleValue();
    }

    private int callIniFileFunctionWithParam(String name, double param) throws NoSuchMethodException, SecurityException,
            IllegalAccessException,
            IllegalArgumentException, InvocationTargetException
    {
        // Looks up a public static method taking one double and truncates its Double result the
        // same way.
        return (int) ((Double) IniFile.class.getMethod(name, double.class)
                .invoke(null, param)).doubleValue();
    }
}
