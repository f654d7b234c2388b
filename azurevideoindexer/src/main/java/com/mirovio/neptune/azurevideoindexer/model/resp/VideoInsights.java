package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.List;

/**
 * Plain holder for the full insight set of one video. Every field starts null and nothing here
 * fills in defaults, so callers must check each list and object for null before use.
 */
public class VideoInsights {

    // The version of the Video Indexer insights.
    private String version;

    // The duration of the video.
    private String duration;

    // The language of the arbitrary speech or sound.
    private String sourceLanguage;

    // The language of the detected speech in the video or sound.
    private String language;

    // The textual content moderation insight.
    private TextualContentModeration textualContentModeration;

    // The statistics of the video.
    private VideoInsightsStatistics statistics;

    // List of languages detected in the video or sound.
    private List<String> sourceLanguages;

    // The language identification.
    private List<String> languages;

    // The list of transcript lines insights.
    private List<TranscriptLineInsight> transcript;

    // The optical character recognition insights.
    private List<OcrInsight> ocr;

    // The list of keywords insights.
    private List<KeywordInsight> keywords;

    // The list of topics insights.
    private List<TopicInsight> topics;

    // The list of faces insights.
    private List<FaceInsight> faces;

    // The list of labels insights.
    private List<LabelInsight> labels;

    // The list of scenes insights.
    private List<SceneInsight> scenes;

    // The list of shots insights.
    private List<ShotInsight> shots;

    // The list of brand insights.
    private List<BrandInsight> brands;

    // The list of location insights.
    private List<NamedLocation> namedLocations;

    // The list of named people insights.
    private List<NamedPerson> namedPeople;

    // The list of audio effect insights.
    private List<AudioEffectInsight> audioEffects;

    // The list of sentiment insights.
    private List<SentimentInsight> sentiments;

    // The list of emotions insights.
    private List<EmotionInsight> emotions;

    // The list of visual content moderation insights.
    private List<VisualContentModerationInsight> visualContentModeration;

    // The list of block insights.
    private List<BlockInsight> blocks;

    // The list of frame patterns insights.
    private List<FramePatternInsight> framePatterns;

    // The list of speaker insights.
    private List<SpeakerInsight> speakers;

    public String getVersion() {
        return version;
    }

    /**
     * Setters keep the reference they are given; a list passed in is shared, not copied, so later
     * changes by the caller show through the matching getter.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Duration is kept as text; this class does not parse or check its format.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Single-language value. The plural form is held apart in sourceLanguages, and nothing here
     * keeps the two consistent.
     */
    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    /**
     * Same split as above: language and languages are set and read independently.
     */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * A single object, not a list, unlike most other insights here.
     */
    public TextualContentModeration getTextualContentModeration() {
        return textualContentModeration;
    }

    public void setTextualContentModeration(TextualContentModeration textualContentModeration) {
        this.textualContentModeration = textualContentModeration;
    }

    /**
     * Null when statistics were never set; the per-speaker maps live in VideoInsightsStatistics.
     */
    public VideoInsightsStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(VideoInsightsStatistics statistics) {
        this.statistics = statistics;
    }

    public List<String> getSourceLanguages() {
        return sourceLanguages;
    }

    public void setSourceLanguages(List<String> sourceLanguages) {
        this.sourceLanguages = sourceLanguages;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public List<TranscriptLineInsight> getTranscript() {
        return transcript;
    }

    public void setTranscript(List<TranscriptLineInsight> transcript) {
        this.transcript = transcript;
    }

    public List<OcrInsight> getOcr() {
        return ocr;
    }

    public void setOcr(List<OcrInsight> ocr) {
        this.ocr = ocr;
    }

    public List<KeywordInsight> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<KeywordInsight> keywords) {
        this.keywords = keywords;
    }

    public List<TopicInsight> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicInsight> topics) {
        this.topics = topics;
    }

    public List<FaceInsight> getFaces() {
        return faces;
    }

    public void setFaces(List<FaceInsight> faces) {
        this.faces = faces;
    }

    public List<LabelInsight> getLabels() {
        return labels;
    }

    public void setLabels(List<LabelInsight> labels) {
        this.labels = labels;
    }

    /**
     * Scenes use SceneInsight; SceneContentInsight is a separate type.
     */
    public List<SceneInsight> getScenes() {
        return scenes;
    }

    public void setScenes(List<SceneInsight> scenes) {
        this.scenes = scenes;
    }

    /**
     * These top-level shots are separate from the shots list that SceneContentInsight carries.
     */
    public List<ShotInsight> getShots() {
        return shots;
    }

    public void setShots(List<ShotInsight> shots) {
        this.shots = shots;
    }

    public List<BrandInsight> getBrands() {
        return brands;
    }

    public void setBrands(List<BrandInsight> brands) {
        this.brands = brands;
    }

    public List<NamedLocation> getNamedLocations() {
        return namedLocations;
    }

    public void setNamedLocations(List<NamedLocation> namedLocations) {
        this.namedLocations = namedLocations;
    }

    public List<NamedPerson> getNamedPeople() {
        return namedPeople;
    }

    public void setNamedPeople(List<NamedPerson> namedPeople) {
        this.namedPeople = namedPeople;
    }

    public List<AudioEffectInsight> getAudioEffects() {
        return audioEffects;
    }

    public void setAudioEffects(List<AudioEffectInsight> audioEffects) {
        this.audioEffects = audioEffects;
    }

    public List<SentimentInsight> getSentiments() {
        return sentiments;
    }

    public void setSentiments(List<SentimentInsight> sentiments) {
        this.sentiments = sentiments;
    }

    public List<EmotionInsight> getEmotions() {
        return emotions;
    }

    public void setEmotions(List<EmotionInsight> emotions) {
        this.emotions = emotions;
    }

    public List<VisualContentModerationInsight> getVisualContentModeration() {
        return visualContentModeration;
    }

    public void setVisualContentModeration(List<VisualContentModerationInsight> visualContentModeration) {
        this.visualContentModeration = visualContentModeration;
    }

    /**
     * Each block holds an id and its own instance list.
     */
    public List<BlockInsight> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<BlockInsight> blocks) {
        this.blocks = blocks;
    }

    public List<FramePatternInsight> getFramePatterns() {
        return framePatterns;
    }

    public void setFramePatterns(List<FramePatternInsight> framePatterns) {
        this.framePatterns = framePatterns;
    }

    public List<SpeakerInsight> getSpeakers() {
        return speakers;
    }

    public void setSpeakers(List<SpeakerInsight> speakers) {
        this.speakers = speakers;
    }

}
