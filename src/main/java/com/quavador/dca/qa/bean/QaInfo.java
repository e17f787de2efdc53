/*
 * Plain mutable holder for one question-and-answer record: an id, the product it belongs to, the
 * question and the answer, each a String with a matching getter and setter and no validation.
 */
package com.quavador.dca.qa.bean;

/**
 * 一条问答。The SDK reads none of its fields; it is the body of add/update and the result of
 * the queries. kId is the id the delete and detail paths take.
 */
public class QaInfo {

    private String kId;
    private String productId;
    private String question;
    private String answer;

    public String getkId() {
        return kId;
    }

    public void setkId(String kId) {
        this.kId = kId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
