/*
 * Holds one question tied to a route and geotag, with four answer strings, a nullable correct
 * answer, history text and a hint.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

class Scavenger(val id : Int,
                val route : Int,
                val geotag : Int,
                val question : String,
                val answerOne : String,
                val answerTwo : String,
                val answerThree : String,
                val answerFour : String,
                val correctAnswer : String?,
                val history: String,

                val hint: String
): Serializable
