/*
 * Holds a list of subject records and a list of question records side by side, with plain getters
 * and setters; both lists stay null until their setters are called.
 */
package com.alvara.habitapp.bean;

import com.alvara.habitapp.realm.DBQuestions;
import com.alvara.habitapp.realm.DBSubjects;

import java.util.List;

public class ExercisesBean {
    private List<DBSubjects> subjects;
    private List<DBQuestions> questions;

    public List<DBSubjects> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<DBSubjects> subjects) {
        this.subjects = subjects;
    }

    public List<DBQuestions> getQuestions() {
        return questions;
    }

    public void setQuestions(List<DBQuestions> questions) {
        this.questions = questions;
    }
}
