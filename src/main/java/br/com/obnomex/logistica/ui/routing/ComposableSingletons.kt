package br.com.obnomex.logistica.ui.routing
