package com.eldevan.starsprout.ui.games
