/*
 * Analyses an IMEI that the user types or reads from the device. The input must be 14 or 15
 * digits; the code splits it into fixed segments and compares its 15th digit with a check digit
 * computed by baseFunctions. It saves both the result and the raw text in PrefsStore, then lists
 * the result in a RecyclerView. The host activity must implement Callbacks, since onAttach casts
 * the context to it. onCreate builds the parser and stores, onCreateView binds the views, and
 * onActivityCreated then needs both to be ready when it wires the adapter, restores saved state
 * and sets the click listeners.
 */
package com.torvalix.universalgenerator.ads

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import com.torvalix.universalgenerator.ImeiParts
import com.torvalix.universalgenerator.NamedValue
import com.torvalix.universalgenerator.PrefsStore
import com.torvalix.universalgenerator.R
import com.torvalix.universalgenerator.baseFunctions
import java.util.ArrayList

class ImeiFragment : Fragment() {

    /**
     * The two keys keep the analysed result and the raw input text in separate entries, so each
     * can be restored on its own.
     */
    val objectKey = "object_key"
    val editTextKey = "tab3_edit_text_key"

    /**
     * These fields are filled in by the analyze click and then copied into an ImeiParts; they hold
     * nothing useful before the first analysis.
     */
    var input: String? = null
    var computedCheckDigit: String? = null
    var enteredCheckDigit: String? = null
    var imeiParser: baseFunctions? = null
        private set
    var editTextStore: PrefsStore? = null
        private set
    var dataStore: PrefsStore? = null
        private set
    var typeAllocationCode: String? = null
    var reportingBodyId: String? = null
    var mobileEquipmentType: String? = null
    var finalAssemblyCode: String? = null
    var serialNumber: String? = null
    var message: String? = null
    var statusColor: String? = null
    var callbacks: Callbacks? = null
        private set
    private var recyclerView: RecyclerView? = null
    private var adapter: Adapter? = null

    var editText: TextInputEditText? = null
        private set
    var inputLayout: TextInputLayout? = null
        private set
    private var imeiButton: Button? = null
    private var clearButton: Button? = null
    private var analyzeButton: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_tab3, container, false)

        editText = view?.findViewById(R.id.editTextTab3)
        inputLayout = view?.findViewById(R.id.editTextTextInputLayoutTab4)
        imeiButton = view?.findViewById(R.id.myIMEI)
        clearButton = view?.findViewById(R.id.clear)
        analyzeButton = view?.findViewById(R.id.analyze)
        recyclerView = view?.findViewById(R.id.recyclerViewTab3)

        return view
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that does not implement Callbacks fails here with a ClassCastException; a null
        // context stays null because the target type is nullable.
        callbacks = context as Callbacks?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        imeiParser = baseFunctions()

        // Both stores are built from the same context, and clearInputs empties both.
        editTextStore = PrefsStore(context)
        dataStore = PrefsStore(context)
    }

    /**
     * Builds eight rows. The first row uses the validity text as its name and a null value, so
     * onBindViewHolder hides its number view. The new list replaces the adapter's list and the
     * whole list is redrawn.
     */
    fun showData(data: ImeiParts) {
        val entries = ArrayList<NamedValue>()

        entries.add(NamedValue(data.validity, null))
        entries.add(NamedValue(getString(R.string.type_allocation_code), data.typeAllocationCode))
        entries.add(NamedValue(getString(R.string.reporting_body_identifier), data.bodyIdentifier))
        entries.add(NamedValue(getString(R.string.mobile_equipment_type), data.mobileEquipmentTypeCode))
        entries.add(NamedValue(getString(R.string.final_assembly_code), data.finalAssemblyTypeCode))
        entries.add(NamedValue(getString(R.string.serial_number), data.serialNumber))
        entries.add(NamedValue(getString(R.string.check_digit), data.checkDigit))
        entries.add(NamedValue(getString(R.string.luhn_digit), data.luhnDigit))

        // The adapter exists only after onActivityCreated, so a call before then changes nothing.
        adapter?.mList = entries
        adapter?.notifyDataSetChanged()
    }

    private fun clearInputs() {
        editText!!.setText("")
        // This clears the list in place; it is the same object that showData last assigned.
        adapter?.mList?.clear()
        adapter!!.notifyDataSetChanged()
        editTextStore!!.clearAll()
        dataStore!!.clearAll()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The watcher clears the field error on every change, including the programmatic setText
        // calls below and in the IMEI button handler.
        editText?.addTextChangedListener(textWatcher)

        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = Adapter()
        recyclerView!!.adapter = adapter

        try {
            // If the lookup does not yield an ImeiParts, for example when nothing was saved yet,
            // the cast throws. The exception is logged and the list stays empty.
            showData(dataStore?.getObject(objectKey, ImeiParts::class.java) as ImeiParts)
        } catch (e: Exception) {
            Crashlytics.logException(e)
            Log.d(TAG, "DataIMEI was empty\n" + e.message)
        }

        // This restores the text from the last successful analysis, not the text last typed, since
        // the text is stored only after analysis.
        editText?.setText(editTextStore!!.getString(editTextKey))


        imeiButton?.setOnClickListener { view ->
            callbacks!!.onReadImei()
            try {
                val tm: TelephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Below API 26 (O) the older deviceId getter is used, otherwise imei.
                // TelephonyManager throws SecurityException without phone-state permission, and
                // the message is shown in a Snackbar.
                editText!!.setText(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) tm.deviceId else tm.imei)
            } catch (e: SecurityException) {
                Snackbar.make(view, e.toString(), Snackbar.LENGTH_LONG).show()
            }
        }

        clearButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callbacks!!.onClear()
                clearInputs()
            }
        })

        analyzeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callbacks!!.onAnalyze()
                input = editText?.text?.toString()
                val i = input!!
                // Only inputs of 14 or 15 characters are analysed.
                if (i.length < 14 || i.length > 15) {
                    // A wrong length shakes the field, shows the error and notifies the host.
                    // Non-numeric text takes the branch below, which does not call
                    // onInvalidLength.
                    editText!!.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake))
                    inputLayout?.error = getString(R.string.input_imei_number_14_or_15_digits)
                    callbacks?.onInvalidLength()
                } else {
                    try {
                        // Only parsed to reject non-numeric text. A 15-digit value fits in a Long.
                        // On failure the click returns with nothing stored and an error on the field.
                        i.toLong()
                    } catch (e: Exception) {
                        Crashlytics.logException(e)
                        inputLayout?.error = getString(R.string.input_imei_number_14_or_15_digits)
                        return
                    }

                    // IMEI segments: TAC, reporting body, equipment type, final assembly, serial
                    typeAllocationCode = i.substring(0, 6)
                    // Example for 12345678901234: TAC 123456, reporting body 12, equipment type
                    // 3456, final assembly 78, serial 901234. The body and type codes are the two
                    // halves of the TAC.
                    reportingBodyId = i.substring(0, 2)
                    mobileEquipmentType = i.substring(2, 6)
                    finalAssemblyCode = i.substring(6, 8)
                    serialNumber = i.substring(8, 14)

                    // Element 0 is shown as the full IMEI and element 1 is the computed check
                    // digit. That digit is compared as a string with the 15th character.
                    val parts = imeiParser!!.imeiWithCheckDigit(i)
                    val full = parts[0]
                    val check = parts[1]

                    // A 14-digit input has no check digit to verify, so the status is always
                    // green. The message gives the completed IMEI, and the entered digit is
                    // recorded with the "missing" text.
                    if (i.length == 14) {
                        statusColor = colorGreen
                        message = getString(R.string.fullIMEI) + " : " + full
                        enteredCheckDigit = getString(R.string.missing)
                    } else {
                        enteredCheckDigit = i[14].toString()
                        if (check == enteredCheckDigit) {
                            statusColor = colorGreen
                            message = getString(R.string.checkdigitcorrect)
                        } else {
                            statusColor = colorRed
                            message = getString(R.string.checkdigit_not_correct) + "\n" + getString(R.string.fullIMEI) + " : " + full
                        }
                    }
                    computedCheckDigit = check

                    // Every value passed here was assigned above on both branches, so the non-null
                    // assertions hold.
                    val newData = ImeiParts(typeAllocationCode!!, reportingBodyId!!, mobileEquipmentType!!, finalAssemblyCode!!,
                            serialNumber!!, enteredCheckDigit!!, computedCheckDigit!!, message!!, statusColor!!)

                    // Input and result are saved only after a successful analysis, which is what
                    // onActivityCreated restores next time.
                    editTextStore!!.putString(editTextKey, input)
                    dataStore!!.putObject(objectKey, newData)
                    showData(newData)

                    // The colour is kept as a hex string in ImeiParts and is turned into an int
                    // only here, for the host.
                    val color = Color.parseColor(statusColor)
                    callbacks!!.setMessageColor(message, color)
                }
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
        // This drops the reference to the host activity that onAttach took.
        callbacks = null
    }

    /**
     * mList is public and mutable; showData swaps in a new list and clearInputs empties the
     * current one.
     */
    class Adapter(var mList: MutableList<NamedValue> = mutableListOf()) : RecyclerView.Adapter<ViewHolder>() {

        override fun getItemCount(): Int {
            return mList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.detail_imei, parent, false
            )
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = mList[position]

            holder.nameView.text = item.name

            // A null value hides the number view for this row; a value shows it again.
            if (item.value != null) {
                holder.numberView.text = item.value
                holder.numberView.visibility = View.VISIBLE
            } else
                holder.numberView.visibility = View.GONE
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are looked up once per holder and reused on every bind.
         */
        val nameView: TextView = itemView.findViewById(R.id.name)
        val numberView: TextView = itemView.findViewById(R.id.number)
    }

    /**
     * onAnalyze is called on every analyze click before any validation; onReadImei is called
     * before the device read is attempted.
     */
    interface Callbacks {
        fun onReadImei()
        fun setMessageColor(message: String?, color: Int)
        fun onAnalyze()
        fun onClear()
        fun onInvalidLength()
    }

    /**
     * Only onTextChanged acts: any edit removes the error left by a failed analysis.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            inputLayout!!.error = null
        }
    }

    companion object {
        private val TAG = "Tab3"
        /**
         * Kept as hex strings because the status colour is stored as a string in ImeiParts and
         * parsed with Color.parseColor.
         */
        val colorGreen = "#00ac00"
        val colorRed = "#ed0c0f"
    }
}
