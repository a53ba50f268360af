package com.soltedex.connect.survey.exception;

public class InitializationException extends RuntimeException
{
}
