/*
 * Starts the app in one activity: onCreate turns on edge-to-edge drawing, then sets the Compose
 * content to App, which wraps StarSproutApp in StarSproutTheme.
 */
package com.eldevan.starsprout

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import com.eldevan.starsprout.ui.StarSproutApp
import com.eldevan.starsprout.ui.theme.StarSproutTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { App() }
    }
}

@Composable
fun App() = StarSproutTheme { StarSproutApp() }
