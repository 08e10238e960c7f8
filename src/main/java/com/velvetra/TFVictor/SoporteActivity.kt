/*
 * Support screen where a user asks for a part they could not find. onCreate binds the name, email
 * and part fields, and its two buttons either send a plain-text email through a chooser or open
 * the dialer with a fixed number. createImageFile and tomarFoto work as a pair: tomarFoto asks
 * createImageFile for an empty JPEG file in app-specific storage and passes its FileProvider URI
 * to a camera app.
 */
package com.velvetra.TFVictor

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class SoporteActivity : AppCompatActivity() {
    private var intencion: Intent? = null
    /**
     * Absolute path of the last file made by createImageFile; it stays empty until that method
     * runs.
     */
    internal var mCurrentPhotoPath: String = ""
    /**
     * Request code that tags the camera result started by tomarFoto.
     */
    internal val REQUEST_TAKE_PHOTO = 1
    private var img: ImageView? = null
    internal var email: Button? = null
    internal var nombre: EditText? = null
    internal var correo: EditText? = null
    internal var refaccion: EditText? = null
    internal var message: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_soporte)
        nombre = findViewById(R.id.Nombre)
        correo = findViewById(R.id.Correo)
        refaccion = findViewById(R.id.Refaccion)

        email = findViewById(R.id.email)
        email?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mandarMail()
            }
        })

        val recallCliente = findViewById<ImageButton>(R.id.Call)

        recallCliente?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                makeCall()
            }
        })
    }

    private fun makeCall() {
        val intent = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL only fills in the number in the dialer; the user still places the call, so
        // no call permission is used.
        intent.data = Uri.parse("tel:5550000000")
        startActivity(intent)
    }

    private fun mandarMail() {

        val intent = Intent(Intent.ACTION_SEND)
        val data = Uri.parse("mailto:")
        // setData returns the same Intent, so intencion refers to the email Intent built here.
        intencion = intent.setData(data)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, correo?.text)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("soporte@correo.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "No Encuentro Mi Producto TF Victor Android")
        // The body has one labeled line per field, separated by blank lines, for example "Name: X
        // \n\n Correo: Y \n\n Estoy Buscando: Z".
        val message = String.format("Name: %s \n\n Correo: %s \n\n Estoy Buscando: %s",
            nombre?.text.toString(), correo?.text.toString(), refaccion?.text.toString())
        intent.putExtra(Intent.EXTRA_TEXT, message)


        // The chooser lets the user pick an app each time, even if a default app is set.
        startActivity(Intent.createChooser(intent, "Send Email"))
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The timestamp is precise to the second, and createTempFile inserts a unique string
        // between prefix and suffix, so two photos taken in the same second still get different
        // names.
        val imageFileName = "Backup_" + timeStamp + "_"
        // App-specific external pictures directory.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir      /* directory */
        )


        mCurrentPhotoPath = image.absolutePath
        return image
    }

    private fun tomarFoto(view: View) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // If no app handles the capture action, nothing happens.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                // An IOException leaves photoFile null, so the camera is not launched.
                photoFile = createImageFile()
            } catch (ex: IOException) {

            }

            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest, otherwise
                // getUriForFile throws IllegalArgumentException.
                val photoURI = FileProvider.getUriForFile(
                    this,
                    "com.example.android.fileprovider",
                    photoFile!!
                )
                // With EXTRA_OUTPUT set, the camera writes the full-size image to this URI instead
                // of returning a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
            }
        }
    }


    companion object {
        fun newInstance(): SoporteActivity {
            return SoporteActivity()
        }
    }
}
