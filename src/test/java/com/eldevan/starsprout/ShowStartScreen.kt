package com.eldevan.starsprout

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * README's start command: starts MainActivity under Robolectric and prints the texts and picture
 * descriptions that its first screen shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class ShowStartScreen {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun show() {
        rule.waitForIdle()
        val nodes = rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
        val shown = nodes.flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[picture] $it" }
        }
        println("${rule.activity.title} shows:\n" + shown.joinToString("\n") { "  $it" })
    }
}
