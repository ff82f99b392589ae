package com.meldaro.diaries.ui.activities.edit

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class EditEventActivityTest {

    private lateinit var profile: Profile

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        profile = Profile("Me")
        HelperFactory.helper.createOrUpdate(profile, Profile::class)
        AppPreferences.setTutorialShown(context)
        AppPreferences.setCurrentProfile(context, profile.id)
    }

    private fun idle() {
        repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun eventLoggedFromHistoryIsStoredAndShown() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.openHistory()
        idle()
        println("HIST0 ${texts(main.findViewById(R.id.container))}")
        main.findViewById<View>(R.id.fab_history).performClick()
        val intent = shadowOf(main).nextStartedActivity
        println("INTENT $intent")
        val editor = Robolectric.buildActivity(EditEventActivity::class.java, intent).setup().get()
        println("EDITOR ${texts(editor.window.decorView)}")
        editor.findViewById<EditText>(R.id.edit_title).setText("Walked the dog")
        editor.findViewById<EditText>(R.id.edit_comment).setText("Long walk")
        editor.onOptionsItemSelected(RoboMenuItem(R.id.edit_save))
        println("finishing ${editor.isFinishing}")
        val events = HelperFactory.helper.getAll(Event::class)
        println("DB ${events.map { "${it.text} ${it.status} ${it.completed} ${it.schedule} ${it.profile?.id} ${it.category} ${it.comment}" }}")
        controller.pause().resume()
        idle()
        repeat(5) { idle() }
        println("MAIN ${texts(main.findViewById(R.id.container))} ${main.supportFragmentManager.findFragmentById(R.id.container)}")
        main.onBackPressed()
        idle()
        main.openHistory()
        repeat(5) { idle() }
        println("MAIN2 ${texts(main.findViewById(R.id.container))} ${main.supportFragmentManager.findFragmentById(R.id.container)}")
    }
}
